/*
 * Base presenter that links a view to the device held by a DeviceHolder and turns device
 * connection callbacks into view callbacks. On attach it either registers its connection listener
 * or reports that the device is connecting. It then removes the sticky DeviceRef left by a
 * previously detached screen and posts a DeviceKey for the current device. On detach it stops the
 * connection and posts a sticky DeviceRef naming this screen and device, which the next attaching
 * presenter removes. Device-specific callbacks reach the view only when the device address equals
 * the held device id.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public abstract class DeviceActivityPresenter<V extends BaseView> extends BasePresenter<V> {
   protected final DeviceHolder deviceSession;
   protected final EventBus eventBus;
   /**
    * Maps callbacks as follows: completed goes to onDeviceUpdated, progress goes to
    * onDeviceDisconnected, error goes to the authentication or disconnect path, and connected goes
    * to onDeviceConnected.
    */
   private final DeviceConnectionListener deviceListener = new DeviceConnectionListener() {

      @Override public void onMediaCompleted(Device device) {
         DeviceActivityPresenter.this.onDeviceUpdated(device);
      }

      @Override public void onMediaProgress(Device device, int connectionErrorCode) {
         DeviceActivityPresenter.this.onDeviceDisconnected(device);
      }

      @Override public void onMediaError(Device device, ContextException e) {
         // Only an AUTHENTICATION_REQUIRED error takes the authentication path, and every other
         // error is treated as a disconnect.
         if(e.getErrorInfo() == CastError.AUTHENTICATION_REQUIRED) {
            DeviceActivityPresenter.this.onAuthenticationRequired();
         } else {
            DeviceActivityPresenter.this.onDeviceDisconnected(device);
         }
      }

      @Override public void onDeviceConnected(Device device) {
         DeviceActivityPresenter.this.onDeviceConnected(device);
      }
   };

   public DeviceActivityPresenter(DeviceHolder deviceSession, EventBus eventBus) {
      this.deviceSession = deviceSession;
      this.eventBus = eventBus;
   }

   @Override
   protected void onAttach(V view) {
      super.onAttach(view);
      // The connecting branch is taken only when the device is ready, has no password set and is
      // not connected. Every other combination registers the listener.
      if(!deviceSession.isDeviceReady() || deviceSession.isPasswordSet() || deviceSession.isDeviceConnected()) {
         deviceSession.addListener(deviceListener);
      } else {
         onDeviceConnecting();
      }
      // Removes the previous screen's sticky event before announcing this device, so a stale
      // DeviceRef does not outlive the handover.
      clearStickyEvent();
      postDeviceSelected();
   }

   @Override
   public void onDetach(V view) {
      unregisterListener();
      Logger.debug("postSticky(new ActivityStoppedEvent(deviceInfo=%s, activity=%s))", deviceSession.getDevice(), getName());
      // This sticky event stays on the bus after the presenter is gone, and the next attaching
      // presenter reads and removes it in clearStickyEvent.
      eventBus.postSticky(new DeviceRef(getName(), deviceSession.getDeviceId()));
      super.onDetach(view);
   }

   protected void clearStickyEvent() {
      DeviceRef event = eventBus.getStickyEvent(DeviceRef.class);
      if(event != null) {
         Logger.debug("ActivityStoppedEvent(deviceInfo=%s, activity=%s)", event.getDeviceId(), event.getName());
         eventBus.removeStickyEvent(event);
      }
   }

   public void postDeviceSelected() {
      eventBus.post(new DeviceKey(getDeviceId()));
   }

   public void setPassword(String password) {
      // Passes the same listener, so the connection result arrives through the callbacks above.
      deviceSession.connectWithPassword(password, deviceListener);
   }

   private void onDeviceConnecting() {
      V view = getView();
      if(view != null) {
         view.onPause2();
      }
   }

   private void onAuthenticationRequired() {
      V view = getView();
      if(view != null) {
         view.onResume2();
      }
   }

   private void unregisterListener() {
      // Stops the device connection through the DeviceHolder; the listener field itself is not
      // passed here.
      deviceSession.stopConnection();
   }

   protected void notifyDisconnected() {
      V view = getView();
      if(view != null) {
         view.onShow();
      }
   }

   private void onDeviceDisconnected(Device device) {
      V view = getView();
      // Events for other devices are ignored by comparing the event device's address with the held
      // device id.
      if(view != null && device.getAddress().equals(deviceSession.getDeviceId())) {
         view.onHide();
      }
   }

   private void onDeviceConnected(Device device) {
      V view = getView();
      if(view != null && device.getAddress().equals(deviceSession.getDeviceId())) {
         view.onRefresh();
      }
   }

   private void onDeviceUpdated(Device device) {
      V view = getView();
      if(view != null && device.getAddress().equals(deviceSession.getDeviceId())) {
         view.onClear();
      }
   }

   public boolean isDeviceConnected() {
      return deviceSession.isDeviceConnected();
   }

   public void disconnect() {
      // The view is notified before the DeviceHolder disconnects.
      notifyDisconnected();
      deviceSession.disconnectDevice();
   }

   public @Nullable
   String getDeviceId() {
      return deviceSession.getDeviceId();
   }

   public String getDeviceName() {
      // A null or empty device name is returned as an empty string.
      return TextUtils.isEmpty(deviceSession.getDeviceName()) ? "" : deviceSession.getDeviceName();
   }
}
