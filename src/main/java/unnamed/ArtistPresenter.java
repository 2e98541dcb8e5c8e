/*
 * Loads artists from an ArtistSource into an attached ArtistListener, and queues all media of one
 * chosen artist on the current device. Attaching starts the artist load on an IO thread, with
 * results delivered on the Android main thread, and detaching cancels that load. Queueing first
 * collects the artist's media into a list as items arrive. Only when the source completes does it
 * pass each item to the StreamManager, then it reports the last returned token or an error. The
 * device id, view access and the pause, error and disconnect callbacks come from the inherited
 * presenter.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ArtistPresenter extends BaseViewPresenter<ArtistListener> {

   private final ArtistSource artistRepository;
   private StreamManager streamQueue;
   /**
    * Set by loadArtist and cleared by onDetach after unsubscribing.
    */
   private Subscription artistSubscription;

   @Inject
   public ArtistPresenter(ArtistSource artistRepository,
                          DeviceHolder deviceHolder,
                          StreamManager streamQueue,
                          EventBus eventBus) {
      super(deviceHolder, eventBus);
      this.artistRepository = artistRepository;
      this.streamQueue = streamQueue;
   }

   @Override
   protected void onAttach(ArtistListener view) {
      super.onAttach(view);
      // Every attach starts a new load, and artists reach the view one by one through onNext.
      loadArtist();
   }

   @Override
   public void onDetach(ArtistListener view) {
      // Unsubscribing here stops later onNext and onError calls from reaching the presenter once
      // the view is leaving.
      if (artistSubscription != null) {
         artistSubscription.unsubscribe();
         artistSubscription = null;
      }
      super.onDetach(view);
   }

   private void loadArtist() {
      artistSubscription = artistRepository.getArtists()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ArtistInfo>() {
               @Override public void onCompleted() {
                  // Completion of the artist stream is reported to the view through the inherited
                  // pause callback.
                  onViewPaused(getView());
               }

               @Override public void onError(Throwable e) {
                  onViewError(getView(), e);
               }

               @Override public void onNext(ArtistInfo artist) {
                  showArtist(artist);
               }
            });
   }

   /**
    * getView can be null when an emission arrives after detach, and the artist is then dropped.
    */
   private void showArtist(ArtistInfo artistInfo) {
      ArtistListener view = getView();
      if(view != null) {
         view.onArtistAdded(artistInfo);
      }
   }

   public void openArtist(ArtistInfo artistInfo) {
      // Posts a navigation analytics event, then hands the artist to the view's onArtistRemoved
      // callback if a view is attached.
      eventBus.post(new AnalyticsEvent("track_fragment_action", "action_navigate", "artistSelected()"));
      ArtistListener view = getView();
      if(view != null) {
         view.onArtistRemoved(artistInfo);
      }
   }

   /**
    * This subscription is not kept in a field, so onDetach does not cancel it, and its callbacks
    * go through getView or helpers that check for a missing view.
    */
   public void queueArtistTracks(final ArtistInfo artistInfo) {
      // Filled by onNext and read in onCompleted, and both run on the main thread because of
      // observeOn, so no locking is used.
      final List<MediaInfo> mediaInfoList = new ArrayList<>();
      artistRepository.getMediaByArtist(artistInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<MediaInfo>() {

               @Override public void onCompleted() {
                  String deviceId = getDeviceId();
                  // Only the last token survives the loop. For three tracks, queueMedia runs three
                  // times and the third token is reported with count 3. With no tracks the token
                  // stays null, and nothing is shown or paused.
                  StreamToken queueToken = null;
                  try {
                     for(MediaInfo mediaInfo : mediaInfoList) {
                        queueToken = streamQueue.queueMedia(deviceId, mediaInfo);
                     }
                     if(queueToken != null) {
                        showQueued(artistInfo, mediaInfoList.size(), queueToken);
                        onViewPaused(getView());
                     }
                  } catch(AppException e) {
                     Logger.debug(e, "Couldn't queue %s because device is disconnected", artistInfo.getTitle());
                     notifyDisconnected();
                  } catch(MessageException e) {
                     // A MessageException also stops the loop, and it is reported through
                     // showQueueError.
                     showQueueError(e);
                  }
               }

               @Override public void onError(Throwable e) {
                  onViewError(getView(), e);
               }

               @Override public void onNext(MediaInfo mediaInfo) {
                  addMediaInfo(mediaInfo);
               }

               public void addMediaInfo(MediaInfo mediaInfo) {
                  mediaInfoList.add(mediaInfo);
               }
            });
   }

   private void showQueueError(MessageException e) {
      // The exception text is appended to the analytics label.
      eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informQueueArtistFailed()-" + e.toString()));
      ArtistListener view = getView();
      if(view != null) {
         view.onError(e);
      }
   }

   private void showQueued(ArtistInfo artistInfo, int count, StreamToken queueToken) {
      eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informArtistAlbumsQueued()"));
      ArtistListener view = getView();
      if(view != null) {
         view.onArtistLoaded(artistInfo, count, queueToken);
      }
   }
}
