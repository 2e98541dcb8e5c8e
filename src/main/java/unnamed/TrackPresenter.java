/*
 * Loads an album's or timeline's media for a StreamMediaListener view and handles play and queue
 * taps on those items. loadAlbum and loadTimeline store their source and attach the view; onAttach
 * then runs loadMedia, which fetches on the io scheduler and hands each item to the view on the
 * main thread. onDetach unsubscribes and clears both sources. onVideoClicked and queueTrack use
 * the attached device id to start or queue a stream, and post AnalyticsEvents on the bus.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class TrackPresenter extends BaseViewPresenter<StreamMediaListener> {
  private final ContentRepository contentLoader;
  private final StreamManager streamManager;
  private TimelineInfo timelineInfo;
  private AlbumInfo albumInfo;
  private Subscription mediaSubscription;

  @Inject
  public TrackPresenter(ContentRepository contentLoader, DeviceHolder deviceHolder, StreamManager streamManager,
                        EventBus eventBus) {
    super(deviceHolder, eventBus);
    this.contentLoader = contentLoader;
    this.streamManager = streamManager;
  }

  public void loadAlbum(StreamMediaListener view, AlbumInfo albumInfo, String deviceId) {
    // Must be set before attaching, because loadMedia, started from onAttach, reads it.
    this.albumInfo = albumInfo;
    super.attach(view, deviceId);
  }

  public void loadTimeline(StreamMediaListener view, TimelineInfo timelineInfo, String deviceId) {
    this.timelineInfo = timelineInfo;
    super.attach(view, deviceId);
  }

  @Override
  protected void onAttach(StreamMediaListener view) {
    super.onAttach(view);
    loadMedia();
  }

  @Override
  public void onDetach(StreamMediaListener view) {
    if (mediaSubscription != null) {
      mediaSubscription.unsubscribe();
      mediaSubscription = null;
    }
    timelineInfo = null;
    albumInfo = null;
    super.onDetach(view);
  }

  /**
   * The album wins when both sources are set; with neither set no subscription is made, and
   * onViewResumed has still already been called.
   */
  private void loadMedia() {
    onViewResumed(getView());
    Observer callback = new Observer() {

      @Override public void onNext(Object media) {
        // The raw Observer receives untyped items, and each one is cast to MediaInfo.
        onMediaLoaded((MediaInfo) media);
      }

      // Completion, not each item, is what signals the end of loading to the view.
      @Override public void onCompleted() {
        onViewPaused(getView());
      }

      @Override public void onError(Throwable e) {
        onViewError(getView(), e);
      }

      public void onMediaLoaded(MediaInfo info) {
        showMedia(info);
      }
    };
    if (albumInfo != null) {
      mediaSubscription = contentLoader.loadAlbumMedia(albumInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    } else if (timelineInfo != null) {
      mediaSubscription = contentLoader.loadTimelineMedia(timelineInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
  }

  private void showMedia(MediaInfo item) {
    StreamMediaListener view = getView();
    if (view != null) {
      view.onMediaStarted(item);
    }
  }

  public void onVideoClicked(MediaInfo item) {
    eventBus.post(new AnalyticsEvent("track_fragment_action", "action_play", "videoClicked()"));
    // A null device id counts as disconnected, the "LOCAL_DEVICE_ID" value leaves playback to the
    // view, and any other id starts a remote stream.
    if (getDeviceId() == null) {
      notifyDisconnected();
    } else if ("LOCAL_DEVICE_ID".equals(getDeviceId())) {
      StreamMediaListener view = getView();
      if (view != null) {
        view.onMediaStopped(item);
      }
    } else {
      try {
        StreamToken streamToken = streamManager.startStream(getDeviceId(), item);
        StreamMediaListener view = getView();
        if (view != null) {
          // The token goes to the view only if it is still attached; otherwise the started stream
          // is not handed anywhere here.
          view.onStreamToken(streamToken);
        }
      } catch (AppException e) {
        Logger.error(e, "Stream %s failed: %s", item.getTitle(), e.getMessage());
        notifyDisconnected();
      }
    }
  }

  /**
   * AppException is treated as a lost device, while MessageException is reported to the view as a
   * session change.
   */
  public void queueTrack(MediaInfo item) {
    try {
      streamManager.queueMedia(getDeviceId(), item);
      notifyVideoQueued(item);
    } catch (AppException e) {
      Logger.error(e, "Stream %s failed: %s", item.getTitle(), e.getMessage());
      notifyDisconnected();
    } catch (MessageException e) {
      notifyQueueFailed(e);
    }
  }

  private void notifyVideoQueued(MediaInfo item) {
    eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informVideoQueued()"));
    StreamMediaListener view = getView();
    if (view != null) {
      view.onMediaPrepared(item);
    }
  }

  private void notifyQueueFailed(MessageException e) {
    // The analytics label ends with the exception's toString text, so it varies with each failure.
    eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informQueueVideoFailed()-" + e.toString()));
    StreamMediaListener view = getView();
    if (view != null) {
      view.onSessionChanged(e);
    }
  }
}
