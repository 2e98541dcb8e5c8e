package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaNotificationManager;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Plays one stream: the media of one stream type on one device. It owns the stream's queue
 * ({@link PlaybackQueue}) and publishes it, and every {@link PlaybackStatus}, as sticky events on
 * the stream's own bus. The screens post their commands ({@link PlaybackEvent}s) on that bus; the
 * media session and the notification post theirs through the {@link Listener}. Subclasses do the
 * playing on the device.
 */
public abstract class StreamHandler {
  protected final Device device;
  /** The same device as {@link #device}. */
  protected final Device deviceActivity;
  protected final StreamToken streamToken;
  /** The stream's bus: commands come in, queue and status go out. */
  protected final EventBus statusBus;
  /** The application bus: stream started, stopped and removed. */
  protected final EventBus appBus;
  protected final Context context;

  private final PlaybackQueue queue = new PlaybackQueue();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Listener sessionListener = new SessionListener();
  private MediaSession session;
  private MediaSessionCompat sessionCompat;
  private MediaNotificationManager notificationManager;
  private MediaPlayerService service;
  private boolean released;
  private boolean notificationShown;
  private final Notifier notifier = new Notifier();

  public StreamHandler(Device device, StreamToken streamToken, EventBus streamBus, EventBus appBus,
                       Context context) {
    this.device = device;
    this.deviceActivity = device;
    this.streamToken = streamToken;
    this.statusBus = streamBus;
    this.appBus = appBus;
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  /**
   * A handler that takes over the queue of parent, for example when the stream moves to another
   * device.
   */
  public StreamHandler(Device device, StreamToken streamToken, EventBus streamBus, StreamHandler parent) {
    this(device, streamToken, streamBus, parent.appBus, parent.context);
    queue.copyFrom(parent.getQueueState());
  }

  // ---- what the subclasses play ----

  /**
   * Puts mediaInfo, the item at queue position, on the device, starting at position ms. Returns
   * false when the device refused it.
   */
  protected abstract boolean changeMedia2(MediaInfo mediaInfo, int position, long positionMs);

  protected abstract void play();

  /**
   * Play with an interval in ms (a slideshow); players without a timer just play.
   */
  protected void play(int interval) {
    play();
  }

  protected abstract void pause();

  /**
   * Marks the queue stopped; subclasses stop the device after calling this. A global stop ends
   * the stream on the device.
   */
  protected void stop(boolean isGlobal) {
    queue.setState(PlaybackState.STOPPED);
    statusBus.postSticky(queue);
    if (isGlobal) {
      MediaPlayerService.removeMedia(context, queue.getCurrentPosition(), streamToken);
    }
  }

  protected abstract void seek(long position);

  protected abstract void setVolume(int volume);

  /**
   * Frees what the subclass holds on the device.
   */
  protected abstract void release();

  /**
   * The device reports that the stream has ended there.
   */
  protected void onPlaybackStopped() {
    queue.setState(PlaybackState.STOPPED);
    statusBus.postSticky(queue);
  }

  /**
   * The device of this stream went away: the stream is released.
   */
  protected void onDeviceDisconnected() {
    runOnMain(new Runnable() {
      @Override public void run() {
        release(true);
      }
    });
  }

  // ---- life cycle ----

  /**
   * Registers for the stream's commands, publishes the queue and tells the application that the
   * stream exists.
   */
  public void init() {
    released = false;
    if (!statusBus.isRegistered(this)) {
      statusBus.register(this);
    }
    createSession();
    statusBus.postSticky(queue);
    appBus.post(new StreamTokenHolder(streamToken));
  }

  /**
   * Ends the stream: the device is stopped and freed, the session released. With notify, a
   * {@link DeviceRemovedEvent} tells the application and the service that the stream is gone.
   */
  public void release(boolean notify) {
    if (released) {
      return;
    }
    released = true;
    if (statusBus.isRegistered(this)) {
      statusBus.unregister(this);
    }
    try {
      stop(false);
      release();
    } catch (RuntimeException e) {
      Logger.warn("release of %s failed: %s", this, e.getMessage());
    }
    if (notificationManager != null) {
      notificationManager.stop();
      notificationManager = null;
    }
    notificationShown = false;
    if (sessionCompat != null) {
      sessionCompat.setActive(false);
      sessionCompat.release();
      sessionCompat = null;
      session = null;
    }
    if (notify) {
      appBus.post(new DeviceRemovedEvent(streamToken));
    }
  }

  /**
   * Binds the stream to the service that keeps its notification. The notification manager is
   * created from this stream's media session on the first call.
   */
  public Notifier attach(MediaPlayerService service) throws RemoteException {
    if (this.service != service || notificationManager == null) {
      if (notificationManager != null) {
        notificationManager.stop();
        notificationManager = null;
      }
      notificationShown = false;
      this.service = service;
      if (sessionCompat != null) {
        notificationManager = new MediaNotificationManager(service, sessionCompat.getSessionToken(), streamToken);
      }
    }
    return notifier;
  }

  /**
   * Shows the stream's notification (the service goes to the foreground with it).
   */
  private void showNotification() throws RemoteException {
    if (notificationManager == null) {
      throw new RemoteException("No media session for " + streamToken);
    }
    // A stopped or released stream shows nothing, and a shown notification follows the session.
    if (released || notificationShown || queue.getState() == PlaybackState.STOPPED
        || queue.getState() == PlaybackState.ERROR) {
      return;
    }
    notificationShown = true;
    notificationManager.start();
  }

  /**
   * Removes the stream's notification.
   */
  private void hideNotification() {
    notificationShown = false;
    if (notificationManager != null) {
      notificationManager.stop();
    }
  }

  /**
   * The stream's notification, as the service that keeps it sees it.
   */
  public class Notifier {
    public void startPlayback() throws RemoteException {
      showNotification();
    }

    public void stopPlayback() throws RemoteException {
      hideNotification();
    }
  }

  // ---- the queue ----

  /**
   * Adds one item at the end of the queue.
   */
  public void load(MediaInfo mediaInfo) {
    queue.add(mediaInfo);
    statusBus.postSticky(queue);
  }

  /**
   * Adds the items at the end of the queue.
   */
  public void setQueue(List<MediaInfo> mediaList) {
    queue.addAll(mediaList);
    statusBus.postSticky(queue);
  }

  /**
   * Replaces the queue with the items, position becoming the current one.
   */
  public void setQueueAt(List<MediaInfo> mediaList, int position) {
    queue.setQueue(mediaList);
    queue.clearHistory();
    queue.setCurrentPosition(position);
    statusBus.postSticky(queue);
  }

  /**
   * Plays the queue item at queuePosition from progress ms.
   */
  public void seekTo(final int queuePosition, final long progress) throws AppException {
    if (queuePosition < 0 || queuePosition >= queue.getQueue().size()) {
      throw new IllegalArgumentException("No queue item at " + queuePosition);
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      playFrom(queuePosition, progress);
    } else {
      runOnMain(new Runnable() {
        @Override public void run() {
          try {
            playFrom(queuePosition, progress);
          } catch (AppException e) {
            notifyError(ReceiverError.PLAY_ERROR);
          }
        }
      });
    }
  }

  /**
   * Makes position the current queue item and puts it on the device from progress ms.
   */
  protected void playFrom(int position, long progress) throws AppException {
    MediaInfo mediaInfo = position >= 0 && position < queue.getQueue().size()
        ? queue.getQueue().get(position) : null;
    if (mediaInfo == null) {
      throw new AppException(String.format("No media at position %d of stream %s", position, streamToken));
    }
    if (released) {
      init();
    }
    queue.setCurrentPosition(position);
    queue.setState(PlaybackState.BUFFERING);
    statusBus.postSticky(queue);
    updateMetadata(mediaInfo);
    if (sessionCompat != null) {
      sessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
          .setState(PlaybackStateCompat.STATE_BUFFERING, progress, 0f).build());
    }
    if (!changeMedia2(mediaInfo, position, progress)) {
      throw new AppException(String.format("Device refused %s", mediaInfo.getTitle()));
    }
    MediaPlayerService.loadMedia(context, position, streamToken);
  }

  public int getQueueSize() {
    return queue.getQueue().size();
  }

  public Device getDevice() {
    return device;
  }

  public StreamToken getStreamToken() {
    return streamToken;
  }

  public PlaybackQueue getQueueState() {
    return queue;
  }

  /**
   * Takes over the queue of another stream.
   */
  public void restoreFrom(PlaybackQueue queueState) {
    if (queueState != null && queueState != queue) {
      queue.copyFrom(queueState);
      statusBus.postSticky(queue);
    }
  }

  /**
   * The stream's bus, holding the sticky {@link PlaybackQueue} and {@link PlaybackStatus}.
   */
  public EventBus getEventBus() {
    return statusBus;
  }

  protected MediaInfo getCurrentMediaInfo() {
    return queue.getCurrentItem();
  }

  /**
   * The current queue position, -1 when none.
   */
  protected int getCurrentPosition() {
    return queue.getCurrentPosition();
  }

  // ---- state the subclasses report ----

  protected void notifyState(PlaybackStatus status) {
    if (status == null) {
      return;
    }
    statusBus.postSticky(status);
    if (sessionCompat != null) {
      sessionCompat.setPlaybackState(toSessionState(status));
    }
  }

  protected void notifyPlaying(PlaybackStatus status) {
    setQueueState(PlaybackState.PLAYING);
    notifyState(status);
  }

  protected void notifyPaused(PlaybackStatus status) {
    setQueueState(PlaybackState.PAUSED);
    notifyState(status);
  }

  protected void notifyStopped(PlaybackStatus status) {
    setQueueState(PlaybackState.STOPPED);
    notifyState(status);
  }

  /**
   * The current item has played to its end: the next one follows as the repeat mode says, or the
   * stream stops.
   */
  protected void notifyCompleted(PlaybackStatus status) {
    notifyState(status);
    runOnMain(new Runnable() {
      @Override public void run() {
        next(false);
      }
    });
  }

  protected void notifyError(ReceiverError error) {
    queue.setState(PlaybackState.ERROR);
    queue.setLoader(error);
    statusBus.postSticky(queue);
    if (sessionCompat != null) {
      sessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
          .setState(PlaybackStateCompat.STATE_ERROR, 0, 0f).build());
    }
  }

  private void setQueueState(PlaybackState state) {
    if (queue.getState() != state) {
      queue.setState(state);
    }
  }

  // ---- commands from the stream's bus ----

  public void onEventMainThread(PlayEvent event) {
    if (event.getInterval() > 0) {
      play(event.getInterval());
    } else {
      play();
    }
  }

  public void onEventMainThread(PauseEvent event) {
    pause();
  }

  public void onEventMainThread(SeekEvent event) {
    seek(event.getPosition());
  }

  public void onEventMainThread(VolumeEvent event) {
    setVolume(event.getVolume());
  }

  public void onEventMainThread(NextEvent event) {
    next(event.isUserAction());
  }

  public void onEventMainThread(SkipEvent event) {
    next(true);
  }

  public void onEventMainThread(TickerEvent event) {
    next(event.isUserAction());
  }

  public void onEventMainThread(PreviousEvent event) {
    int position = queue.getPreviousPosition(event.isUserAction());
    if (position != -1) {
      playOrReport(position);
    }
  }

  public void onEventMainThread(ShuffleEvent event) {
    queue.toggleShuffle();
    statusBus.postSticky(queue);
  }

  public void onEventMainThread(RepeatEvent event) {
    queue.cycleRepeatMode();
    statusBus.postSticky(queue);
  }

  public void onEventMainThread(QueueSwipeEvent event) {
    int removed = event.getPosition();
    boolean wasCurrent = removed == queue.getCurrentPosition();
    queue.remove(removed);
    statusBus.postSticky(queue);
    if (wasCurrent) {
      if (queue.getQueue().isEmpty()) {
        stop(true);
      } else if (queue.getState() == PlaybackState.PLAYING) {
        playOrReport(queue.getCurrentPosition());
      }
    }
  }

  public void onEventMainThread(ClearQueueEvent event) {
    stop(true);
    queue.setQueue(java.util.Collections.<MediaInfo>emptyList());
    queue.clearHistory();
    queue.setCurrentPosition(-1);
    statusBus.postSticky(queue);
  }

  public void onEventMainThread(SlideshowStartEvent event) {
    Logger.debug("Slideshow starting on %s", event.getStreamToken());
  }

  /**
   * Stop streaming: the device is stopped and the application told, which releases the device
   * when the app is in the background.
   */
  public void onEventMainThread(StreamTokenHolder2 event) {
    stop(true);
    appBus.post(event);
  }

  /**
   * The stream is no longer wanted (the screen left it or it moved to another device).
   */
  public void onEventMainThread(ResourceHolder event) {
    release(true);
  }

  /**
   * Moves on in the queue; with nothing next the stream stops.
   */
  protected void next(boolean userAction) {
    if (queue.getQueue().isEmpty()) {
      return;
    }
    int position = queue.getNextPosition(userAction);
    if (position == -1) {
      stop(false);
    } else {
      playOrReport(position);
    }
  }

  protected void playOrReport(int position) {
    try {
      playFrom(position, 0);
    } catch (AppException e) {
      Logger.warn("Unable to play position %d of %s: %s", position, streamToken, e.getMessage());
      notifyError(ReceiverError.PLAY_ERROR);
    }
  }

  private void runOnMain(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }

  // ---- media session ----

  private void createSession() {
    if (sessionCompat != null || !SdkChecks.isLollipopOrLater) {
      return;
    }
    sessionCompat = createSessionCompat();
  }

  @TargetApi(21)
  private MediaSessionCompat createSessionCompat() {
    session = new MediaSession(context, "AllConnect-" + streamToken);
    session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    MediaSessionCompat compat = MediaSessionCompat.fromMediaSession(context, session);
    // After wrapping: the wrapper sets its own empty callback when it cannot see this one.
    session.setCallback(new MediaSessionCallbackAdapter(sessionListener), mainHandler);
    compat.setActive(true);
    return compat;
  }

  private void updateMetadata(MediaInfo mediaInfo) {
    if (sessionCompat == null) {
      return;
    }
    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mediaInfo.getId()))
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.getTitle())
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mediaInfo.getTitle())
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, device != null ? device.getDeviceName() : "")
        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, mediaInfo.getMediaType().name());
    if (mediaInfo.getArtworkUri() != null) {
      builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mediaInfo.getArtworkUri());
    }
    sessionCompat.setMetadata(builder.build());
  }

  private PlaybackStateCompat toSessionState(PlaybackStatus status) {
    int state;
    switch (status.getPlayState()) {
      case PLAYING:
        state = PlaybackStateCompat.STATE_PLAYING;
        break;
      case PAUSED:
        state = PlaybackStateCompat.STATE_PAUSED;
        break;
      case BUFFERING:
        state = PlaybackStateCompat.STATE_BUFFERING;
        break;
      case ERROR:
        state = PlaybackStateCompat.STATE_ERROR;
        break;
      default:
        state = PlaybackStateCompat.STATE_STOPPED;
        break;
    }
    long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
    if (queue.getQueue().size() > 1) {
      actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }
    return new PlaybackStateCompat.Builder()
        .setActions(actions)
        .setActiveQueueItemId(queue.getCurrentPosition())
        .setState(state, status.getProgress(), state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
        .build();
  }

  /**
   * The transport callbacks of the media session (and so of the notification and the media
   * buttons).
   */
  public interface Listener {
    void onPlay();

    void onPause();

    void onStop();

    void onSkipToNext();

    void onSkipToPrevious();

    void onSkipToQueueItem(long id);

    void onSeekTo(long position);

    void onPlayFromMediaId(String mediaId, Bundle extras);

    void onPlayFromSearch(String query, Bundle extras);

    void onCustomAction(String action, Bundle extras);
  }

  /**
   * Turns the session's callbacks into the same commands the screens post.
   */
  private class SessionListener implements Listener {
    @Override public void onPlay() {
      statusBus.post(new PlayEvent());
    }

    @Override public void onPause() {
      statusBus.post(new PauseEvent());
    }

    @Override public void onStop() {
      statusBus.post(new StreamTokenHolder2(streamToken));
    }

    @Override public void onSkipToNext() {
      statusBus.post(new NextEvent(true));
    }

    @Override public void onSkipToPrevious() {
      statusBus.post(new PreviousEvent(true));
    }

    @Override public void onSkipToQueueItem(long id) {
      playOrReport((int) id);
    }

    @Override public void onSeekTo(long position) {
      statusBus.post(new SeekEvent(position));
    }

    @Override public void onPlayFromMediaId(String mediaId, Bundle extras) {
      List<MediaInfo> items = queue.getQueue();
      for (int i = 0; i < items.size(); i++) {
        if (String.valueOf(items.get(i).getId()).equals(mediaId)) {
          playOrReport(i);
          return;
        }
      }
    }

    @Override public void onPlayFromSearch(String query, Bundle extras) {
      statusBus.post(new PlayEvent());
    }

    @Override public void onCustomAction(String action, Bundle extras) {
      Logger.debug("Custom action %s ignored", action);
    }
  }
}
