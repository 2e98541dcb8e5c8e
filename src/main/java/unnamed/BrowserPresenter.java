/*
 * Presenter for a browser screen that starts or queues media on one device through a
 * StreamManager. The device id is supplied by attachBrowser and set to null again on detach.
 * Outside an attached period, createStreamToken, createQueuedToken pass a null device id to the
 * StreamManager.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class BrowserPresenter extends BasePresenter<BrowserView> {
   private final StreamManager streamService;
   private final StreamService browserSession;
   private final EventBus eventBus;
   /**
    * Assigned only in attachBrowser and nulled in onDetach.
    */
   private String deviceId;

   @Inject
   public BrowserPresenter(StreamService browserSession, EventBus eventBus, StreamManager streamService) {
      this.browserSession = browserSession;
      this.eventBus = eventBus;
      this.streamService = streamService;
   }

   public void attachBrowser(BrowserActivity browserActivity, String title, String deviceId) {
      // Assigned before super.attach, so any code run while attaching already sees the id.
      this.deviceId = deviceId;
      super.attach(browserActivity, title);
   }

   @Override
   protected void onAttach(BrowserView view) {
      super.onAttach(view);
   }

   @Override
   public void onDetach(BrowserView view) {
      deviceId = null;
      super.onDetach(view);
   }

   public StreamToken createStreamToken(MediaInfo mediaInfo) throws AppException {
      return streamService.startStream(deviceId, mediaInfo);
   }

   public StreamToken createQueuedToken(MediaInfo playableMediaInfo) throws AppException, MessageException {
      return streamService.queueMedia(deviceId, playableMediaInfo);
   }

   /**
    * The value returned is the queue size that StreamManager reports for this token.
    */
   public int getQueueIndex(@NonNull StreamToken streamToken) {
      return streamService.getQueueSize(streamToken);
   }
}
