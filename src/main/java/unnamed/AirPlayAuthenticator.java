/*
 * Decides whether a discovered AirPlay device may be used and reports the result to the
 * MediaEventListener given at construction. With no password needed, connect reports completion at
 * once. With a password needed but none stored, it reports AUTHENTICATION_REQUIRED. Otherwise it
 * asks the service implementation to check the password and relays success or failure through an
 * asynchronous callback.
 */
package unnamed;

import android.text.TextUtils;

public class AirPlayAuthenticator {
    final String TAG = getClass().getSimpleName();
    private MediaEventListener listener;

    AirPlayAuthenticator(MediaEventListener listener){
        if (listener == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        this.listener = listener;
    }

    void connect(final ManagedDevice device){
        if (device == null){
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        // Devices of any other type return without a listener call.
        if (device.getType() == DeviceType.AIRPLAY) {
            final AirPlayDevice airPlayDevice = (AirPlayDevice)device.getDevice();
            if (airPlayDevice.isPasswordRequired()){
                if (TextUtils.isEmpty(airPlayDevice.getPassword())) { // We don't have a password stored for this 'device'
                    listener.onMediaError(device, new ContextException(CastError.AUTHENTICATION_REQUIRED));
                } else {
                    AirPlayController.AirPlayCallback authCallback = new AirPlayController.AirPlayCallback() {

                        @Override
                        public void onSuccess() {
                            listener.onMediaCompleted(device);
                        }

                        @Override
                        public void onFailure() {
                            listener.onMediaError(device, new ContextException(CastError.AUTHENTICATION_REQUIRED));
                        }
                    };

                    // The AirPlay port is preferred: a device with an AirPlay port gets a password
                    // check, and one with only a RAOP port gets an audio session started instead.
                    // When both ports are 0, neither call is made and the listener is not called.
                    if (airPlayDevice.getAirPlayPort() > 0) {
                        (ServiceFactory.getInstance().getImplementation()).checkPassword(airPlayDevice, authCallback);
                    } else if (airPlayDevice.getRaopPort() > 0) {
                        (ServiceFactory.getInstance().getImplementation()).startAudioSession(airPlayDevice, authCallback);
                    }
                }
            } else {
                listener.onMediaCompleted(device);
            }
        }
    }

    void reportError(ManagedDevice device, int errorCode){
        if (device == null){
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        if (device.getType() == DeviceType.AIRPLAY) {
            listener.onMediaProgress(device, errorCode);
        }
    }
}
