package unnamed;

/**
 * Remove the item at a queue position.
 */
public class QueueSwipeEvent extends PlaybackEvent {
    private final int position;

    public QueueSwipeEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
