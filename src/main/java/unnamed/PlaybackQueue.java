/*
 * Holds the ordered list of MediaInfo items together with the playback cursor, repeat mode,
 * shuffle flag, state and a shuffle history, and works out which index plays next or previous.
 * Each mutating method records in changeFlag the kind of change it made, using the codes listed on
 * getChangeFlag, so a reader can tell what to refresh; only the most recent change is kept. A
 * position of -1 means no current item. In shuffle mode getNextPosition pushes the current index
 * onto history and getPreviousPosition pops it, so the two together walk back through the shuffle
 * order.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * The queue is the datastructure from which individual streams are played.
 */
public class PlaybackQueue {

    /**
     * Backing list. getQueue returns this same list, so changes a caller makes through it do not
     * update changeFlag or the loader.
     */
    private final List<MediaInfo> queue;

    /**
     * Index into queue, or -1 when nothing is selected. setCurrentPosition does no range check, so
     * getCurrentItem checks the bounds itself.
     */
    private int currentPosition;

    /**
     * List of playing positions which are invalid when shuffle mode is on.
     */
    private final Stack<Integer> history;

    /**
     * Stored and copied here but not interpreted by this class.
     */
    private int interval;

    private int changeFlag;

    /**
     * 0 - repeat off, 1 - repeat all, 2 - repeat one
     */
    private int repeatMode;

    private boolean shuffle;

    private PlaybackState state;

    /**
     * Reset to null whenever the list contents or the position change through this class, so it
     * stays tied to the item it was set for.
     */
    private ReceiverError loader;

    public PlaybackQueue() {
        interval = 0;
        queue = new ArrayList<MediaInfo>();
        currentPosition = -1;
        changeFlag = 0;
        repeatMode = 0;
        shuffle = false;
        loader = null;
        state = PlaybackState.STOPPED;
        history = new Stack<Integer>();
    }

    /**
     * Copies all values, including the queue list elements, from the given queue.
     */
    public void copyFrom(PlaybackQueue q) {
        // changeFlag is not copied. History and list elements are copied into this queue's own
        // containers, so later changes to q do not reach them. setQueue runs last, which leaves
        // changeFlag at 0 and the loader null.
        repeatMode = q.getRepeatMode();
        shuffle = q.isShuffle();
        currentPosition = q.getCurrentPosition();
        state = q.getState();
        interval = q.getInterval();
        setHistory(q.getHistory());
        setQueue(q.getQueue());
    }
    
    private void setHistory(Stack<Integer> history) {
        this.history.clear();
        this.history.addAll(history);
    }
    
    public Stack<Integer> getHistory() {
        return history;
    }

    /**
     * Getter for the change flag. 0 - UPDATE_QUEUE, 1 - UPDATE_ITEMS, 2 - POSITION, 3 - REMOVE, 4 - SHUFFLE, 5 -
     * REPEAT, 6 - LOADER
     */
    public int getChangeFlag() {
        return changeFlag;
    }

    public List<MediaInfo> getQueue() {
        return queue;
    }

    @Nullable
    public MediaInfo getCurrentItem() {
        if (currentPosition != -1 && currentPosition < queue.size()) {
            return queue.get(currentPosition);
        }
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Keeps currentPosition on the same item when an earlier item is removed; for example, with
     * the current position at 2, removing index 0 moves it to 1. Out-of-range indices are ignored
     * and leave changeFlag alone.
     */
    void remove(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        queue.remove(index);
        loader = null;
        if (index == currentPosition) {
            if (queue.isEmpty()) {
                currentPosition = -1;
            } else {
                // Removing the current item leaves the position on whatever item moved into its
                // slot, wrapping past the end. Example: in a 3-item queue at position 2, removing
                // index 2 leaves 2 items, and 2 % 2 = 0 wraps to the start.
                currentPosition %= queue.size();
            }
        } else if (index < currentPosition) {
            --currentPosition;
        }
        changeFlag = 3;
    }

    void add(MediaInfo item) {
        queue.add(item);
        changeFlag = 1;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        loader = null;
        changeFlag = 2;
    }

    void toggleShuffle() {
        shuffle = !shuffle;
        changeFlag = 4;
    }

    /**
     * Cycles off → all → one → off; any unexpected value resets to 0.
     */
    void cycleRepeatMode() {
        switch (repeatMode) {
            case 0:
                repeatMode = 1;
                break;
            case 1:
                repeatMode = 2;
                break;
            default:
                repeatMode = 0;
                break;
        }
        changeFlag = 5;
    }

    /**
     * The elements are copied in, so the caller's list stays separate from the queue. The shuffle
     * history is left as it is.
     */
    void setQueue(List<MediaInfo> list) {
        queue.clear();
        queue.addAll(list);
        loader = null;
        changeFlag = 0;
    }

    void addAll(List<MediaInfo> list) {
        queue.addAll(list);
        changeFlag = 1;
    }

    public void setLoader(ReceiverError loader) {
        this.loader = loader;
        changeFlag = 6;
    }

    public ReceiverError getLoader() {
        return loader;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public PlaybackState getState() {
        return state;
    }

    public void clearHistory() {
        history.clear();
        changeFlag = 0;
    }
    
    /**
     * Returns the index to play after the current one, or -1 when playback should stop. When
     * userAction is true (a skip by the user), "repeat off" is ignored and the index wraps around;
     * when it is false (the track ended by itself), repeatMode decides. Example without shuffle,
     * size 3, position 2: a user action gives (2+1)%3 = 0; automatic with repeat off gives -1;
     * repeat all gives 0; repeat one gives 2.
     */
    public int getNextPosition(boolean userAction) {
        int newItemIndex = -1;
        int currentPosition = getCurrentPosition();
        int repeatPlaylist = getRepeatMode();
        int size = getQueue().size();

        Logger.debug("currentPosition=%d, getQueueSize()=%d, repeatMode=%d",
                currentPosition, size, repeatPlaylist);
        if (size == 0) {
            // An empty queue has nothing to play next.
            return newItemIndex;
        }
        if (isShuffle()) {
            // The index being left is recorded before picking, so it is excluded from the
            // candidates and getPreviousPosition can return to it.
            history.push(currentPosition);
            List<Integer> left = new ArrayList<Integer>();
            for (int i = 0; i < size; ++i) {
                left.add(i);
            }
            // Remove played indices from the set.
            left.removeAll(history);
            // Once every index is in history, the history is cleared and the method calls itself.
            // The recursive call pushes only the current index, so when size > 1 at least one
            // candidate remains and the recursion stops after one level. Size 1 is answered
            // directly, because recursing there would push the only index again and leave no
            // candidates each time.
            if (left.isEmpty()) {
                // No unplayed items are left, therefore all items have been played
                clearHistory();
                if (userAction) {
                    if (size == 1) {
                        newItemIndex = currentPosition;
                    } else {
                        newItemIndex = getNextPosition(true);
                    }
                } else {
                    // Automatic advance after a full shuffle pass: repeat all starts a new pass,
                    // repeat one stays on the current item, and repeat off returns -1 to stop.
                    switch (repeatPlaylist) {
                        case 1:
                            if (size == 1) {
                                newItemIndex = currentPosition;
                            } else {
                                newItemIndex = getNextPosition(false);
                            }
                            break;
                        case 2:
                            newItemIndex = currentPosition;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (userAction) {
                    newItemIndex = pickRandom(left);
                } else {
                    // While unplayed items remain, repeat off and repeat all both pick one at
                    // random; repeat one keeps the current index.
                    switch (repeatPlaylist) {
                        case 1:
                            // Fall through
                        case 0:
                            newItemIndex = pickRandom(left);
                            break;
                        case 2:
                            newItemIndex = currentPosition;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            if (userAction) {
                newItemIndex = (currentPosition + 1) % size;
            } else {
                switch (repeatPlaylist) {
                    case 0:
                        if (currentPosition + 1 >= size) {
                            //No next item.
                        } else {
                            newItemIndex = currentPosition + 1;
                        }
                        break;
                    case 1:
                        newItemIndex = (currentPosition + 1) % size;
                        break;
                    case 2:
                        newItemIndex = currentPosition;
                        break;
                }
            }
        }
        return newItemIndex;
    }

    /**
     * Picks uniformly among the given indices. The list must not be empty, and both callers only
     * pass a non-empty list.
     */
    private int pickRandom(List<Integer> list) {
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * In shuffle mode, going back pops the most recent index from history, so repeated presses
     * retrace the shuffle order; with an empty history, a user press replays the current index.
     * Without shuffle, a user press steps back one and wraps from 0 to the last index; for
     * example, 0 in a 4-item queue gives 3. Every call with userAction false returns -1.
     */
    public int getPreviousPosition(boolean userAction) {
        int newItemIndex = -1;
        int currentPosition = getCurrentPosition();
        if (isShuffle()) {
            if (history.isEmpty()) {
                if (userAction) {
                    newItemIndex = currentPosition;
                } else {
                    //Don't move
                }
            } else {
                if (userAction) {
                    newItemIndex = history.pop();
                } else {
                    //Don't move
                }
            }
        } else {
            if (userAction) {
                if (currentPosition - 1< 0) {
                    newItemIndex = getQueue().size() - 1;
                } else {
                    newItemIndex = currentPosition - 1;
                }
            } else {
                newItemIndex = -1;
            }
        }
        return newItemIndex;
    }
}
