/*
 * Carries out DLNA device and media server requests for ConnectionManager2; each connect, and the
 * device disconnect, acts only when the ManagedDevice has the matching type and otherwise returns
 * silently. A device connect goes through the DlnaDevice's fetchProtocolInfo with the connection
 * listener. Media server connects register with the MediaManager instance, and disconnects report
 * through the listeners given to the constructor.
 */
package unnamed;

final class DlnaConnectionManager {

    final String TAG = getClass().getSimpleName();

    private MediaEventListener connectionListener;
    private MediaStatusListener mediaServerListener;


    DlnaConnectionManager(MediaEventListener listener, MediaStatusListener mediaServerListener){

        // Both listeners are required; either one being null throws INVALID_ARGUMENTS.
        if(mediaServerListener == null || listener == null){
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        this.connectionListener = listener;
        this.mediaServerListener = mediaServerListener;

    }

    void connectDlnaDevice(ManagedDevice deviceInfo) throws ContextException{

        if(deviceInfo.getType() == DeviceType.DLNA){
            DlnaDevice device = (DlnaDevice)deviceInfo.getDevice();
            device.fetchProtocolInfo(connectionListener, deviceInfo);
        }
    }

    void disconnectDlnaDevice(ManagedDevice deviceInfo, int errorCode){
        if(deviceInfo.getType() == DeviceType.DLNA){
            // No device call is made: the disconnect is only reported to the listener with the
            // given code.
            connectionListener.onMediaProgress(deviceInfo, errorCode);
        }

    }

    void connectMediaServer(ManagedDevice deviceInfo)throws ContextException{
        if(deviceInfo.getType() == DeviceType.MEDIASERVER){
            // A ContextRuntimeException from either MediaManager call becomes a checked
            // NOT_INITIALIZED ContextException.
            try {
                MediaManager.requireInstance().addDeviceWithListener(deviceInfo, mediaServerListener);
                MediaManager.requireInstance().addDevice(deviceInfo);
            } catch (ContextRuntimeException e) {
                throw new ContextException(CastError.NOT_INITIALIZED, "Content manager needs to be initialized for connecting to media server");
            }
        }
    }

    void disconnectMediaServer(ManagedDevice deviceInfo, int errorCode){
        if(deviceInfo.getType() == DeviceType.MEDIASERVER){
            mediaServerListener.onStatusChanged(deviceInfo, errorCode);
        }
        // Removal from MediaManager runs for any device type, after the listener is told. A
        // ContextRuntimeException here is only logged.
        try {
            MediaManager.requireInstance().removeDevice(deviceInfo);
        } catch (ContextRuntimeException e) {
            Logger.e("Error: "+e.getErrorInfo()+" "+e.getErrorMessage());
        }
    }
}
