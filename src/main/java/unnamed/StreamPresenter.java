/*
 * Base presenter for a playback screen tied to one StreamToken. Attaching clears the sticky
 * DeviceRef and posts a DeviceKey, then checks the token's device. If the device is missing or
 * disconnected, the view is told and the presenter detaches itself. Otherwise it installs a
 * connection listener and subscribes to the token's controller bus and the shared bus. Detaching
 * undoes those registrations and leaves a sticky DeviceRef for the next screen. Events carrying
 * the same token rebind the controller bus or report the stream as unavailable.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;

public abstract class StreamPresenter<V extends PlaybackListener> extends BasePresenter<V> {
   protected final DeviceManager deviceManager;
   protected final EventBus eventBus;
   protected final StreamManager streamService;
   protected StreamToken streamToken;
   /**
    * Controller bus obtained from StreamManager for the current token. It is null when none is
    * available and after detach.
    */
   protected EventBus deviceEventBus;
   /**
    * True from onAttach until onDetach.
    */
   protected boolean isActive = false;

   /**
    * Progress callbacks report a disconnect and error callbacks go to onDeviceReconnected, while
    * completed and connected callbacks are ignored.
    */
   private final DeviceConnectionListener listener = new DeviceConnectionListener() {

      @Override public void onMediaCompleted(Device device) {
      }

      @Override public void onMediaProgress(Device device, int connectionErrorCode) {
         showDisconnected(device.getAddress());
      }

      @Override public void onMediaError(Device device, ContextException e) {
         onDeviceReconnected(device.getAddress());
      }

      @Override public void onDeviceConnected(Device device) {
      }

   };

   public StreamPresenter(DeviceManager deviceManager,
                          EventBus eventBus,
                          StreamManager streamService,
                          StreamToken streamToken) {
      this.deviceManager = deviceManager;
      this.eventBus = eventBus;
      this.streamService = streamService;
      this.streamToken = streamToken;
   }

   @Override
   protected void onAttach(V view) {
      super.onAttach(view);
      isActive = true;
      clearStickyEvent();
      postDeviceSelected();
      String deviceId = streamToken.getDeviceId();
      Device device = deviceManager.findDevice(deviceId);
      if(device == null || !device.isConnected()) {
         showDisconnected(deviceId);
         // Detaches at once, so the listener and buses in the else branch are not registered for a
         // missing or disconnected device.
         detach();
      } else {
         // attachListener repeats the lookup; since the device was just found connected, it
         // installs the listener.
         attachListener(deviceId);
         bindDevice();
         if(!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this);
         }
      }
   }

   private void clearStickyEvent() {
      DeviceRef event = eventBus.getStickyEvent(DeviceRef.class);
      if(event != null) {
         Logger.debug("ActivityStoppedEvent(deviceInfo=%s, activity=%s)", event.getDeviceId(), event.getName());
         eventBus.removeStickyEvent(event);
      }
   }

   private void postDeviceSelected() {
      eventBus.post(new DeviceKey(streamToken.getDeviceId()));
   }

   @Override
   public void onDetach(V view) {
      isActive = false;
      unregisterListener();
      if(deviceEventBus != null && deviceEventBus.isRegistered(this)) {
         deviceEventBus.unregister(this);
         deviceEventBus = null;
      }
      Logger.debug("postSticky(new ActivityStoppedEvent(deviceInfo=%s, activity=%s))", streamToken.getDeviceId(), getName());
      eventBus.postSticky(new DeviceRef(getName(), streamToken.getDeviceId()));
      if(eventBus.isRegistered(this)) {
         eventBus.unregister(this);
      }
      super.onDetach(view);
   }

   private void bindDevice() {
      EventBus newDeviceEventBus = streamService.getController(streamToken);
      // The old bus is unregistered only when it differs from the new one, so rebinding to the
      // same bus keeps the existing registration.
      if(deviceEventBus != null && deviceEventBus != newDeviceEventBus && deviceEventBus.isRegistered(this)) {
         deviceEventBus.unregister(this);
      }
      deviceEventBus = newDeviceEventBus;
      // With no controller bus, the view gets onCompletion through showUnavailable.
      if(deviceEventBus == null) {
         showUnavailable();
      } else {
         if(!deviceEventBus.isRegistered(this)) {
            deviceEventBus.registerSticky(this);
         }
      }
   }

   private void showUnavailable() {
      PlaybackListener view = getView();
      if(view != null) {
         view.onCompletion();
      }
   }

   private void attachListener(String deviceId) {
      Device deviceInfo = deviceManager.findDevice(deviceId);
      if(deviceInfo != null && deviceInfo.isConnected()) {
         deviceManager.setDeviceListener(listener);
      } else {
         showDisconnected(deviceId);
      }
   }

   private void unregisterListener() {
      deviceManager.removeListener(listener);
   }

   protected void showDisconnected(String deviceId) {
      PlaybackListener view = getView();
      if(view != null) {
         view.onTitleChanged(deviceId);
      }
   }

   private void onDeviceReconnected(String deviceId) {
      PlaybackListener view = getView();
      // Unlike showDisconnected, this reaches the view only for the token's own device.
      if(view != null && deviceId.equals(streamToken.getDeviceId())) {
         view.onSubtitleChanged(deviceId);
      }
   }

   public void onEventMainThread(StreamTokenHolder sessionHolder) {
      // Tokens are compared with equals, and only a match triggers a rebind of the controller bus.
      if(sessionHolder.getStreamToken().equals(streamToken)) {
         bindDevice();
      }
   }

   public void onEventMainThread(DeviceRemovedEvent event) {
      if(event.getStreamToken().equals(streamToken)) {
         showUnavailable();
      }
   }

   /**
    * Throws AppException when no device is found for the token's device id.
    */
   public DeviceType getDeviceType() throws AppException {
      Device device = deviceManager.findDevice(streamToken.getDeviceId());
      if(device == null) {
         throw new AppException("getDeviceType (deviceInfo is null)");
      } else {
         return device.getType();
      }
   }
}
