/*
 * Holds the single connection manager that sends connect and disconnect requests to per-protocol
 * managers and tracks connected devices and media servers. initialize creates the instance once
 * from a listener, a media server listener, a context and a protocol map; later calls return that
 * instance and ignore their listeners and map. Requests are dispatched by ManagedDevice type to
 * the Chromecast, DLNA, AirPlay or AppLauncher manager, each constructed with this object as its
 * listener. Results come back through this class's listener methods, which update the connected
 * maps and then pass the event to every registered listener. The static block installs
 * ManagerBridgeImpl as the StoreFactory instance when the class initializes.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionManager2 implements MediaEventListener, MediaStatusListener {

    /**
     * Assigned only by the first initialize that passes the argument checks; nothing in this class
     * resets it.
     */
    private static ConnectionManager2 instance;
    private final String TAG = getClass().getSimpleName();

    /**
     * Keyed by ManagedDevice.getAddress(). The concurrent collections let events and callers use them
     * from different threads, and listener lists can be iterated while listeners are added or
     * removed.
     */
    private final Map<String, ManagedDevice> connectedDevices = new ConcurrentHashMap<>();
    /**
     * Filled by onItemLoaded and drained by onStatusChanged. connectedDevices is kept the same way
     * by onMediaCompleted and onMediaProgress.
     */
    private final Map<String, ManagedDevice> connectedMediaServers = new ConcurrentHashMap<>();
    private final List<MediaEventListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<MediaStatusListener> mediaServerListeners = new CopyOnWriteArrayList<>();

    private Context mContext;
    /**
     * A protocol manager stays null when the constructor's map does not enable its protocol.
     * allConnectManager is created by the first setAllConnect call. A null manager makes the
     * matching connect or disconnect throw NOT_INITIALIZED_FOR_DEVICE_TYPE.
     */
    ChromecastManager chromecastManager;
    DlnaConnectionManager dlnaManager;
    AppLauncher allConnectManager;
    AirPlayAuthenticator airPlayManager;

    static {
        // Set the manager bridge
        StoreFactory.setInstance(new ManagerBridgeImpl());
    }

    /**
     * Null listeners are skipped. An empty protocol map enables every protocol. Otherwise only the
     * keys present count, and a key mapped to false does not enable its protocol.
     */
    private ConnectionManager2(MediaEventListener listener, MediaStatusListener mediaServerListener, Context context, Map<DeviceType, Boolean> supportedProtocols){

        if(listener != null){
            connectionListeners.add(listener);
        }
        if(mediaServerListener != null){
            mediaServerListeners.add(mediaServerListener);
        }

        mContext = context;

        // Example: with the map {CHROMECAST=true, DLNA=false}, only chromecastManager is created.
        // A present key mapped to null also enables its protocol, because only Boolean.FALSE
        // disables it.
        if(supportedProtocols.isEmpty() || (supportedProtocols.containsKey(DeviceType.AIRPLAY) && !Boolean.FALSE.equals(supportedProtocols.get(DeviceType.AIRPLAY)))){
            airPlayManager = new AirPlayAuthenticator(this);
        }

        if(supportedProtocols.isEmpty() || (supportedProtocols.containsKey(DeviceType.CHROMECAST) && !Boolean.FALSE.equals(supportedProtocols.get(DeviceType.CHROMECAST)))){
            // initialize has already rejected a null context, so ChromecastManager's own null
            // check does not fire here.
            chromecastManager = new ChromecastManager(this, context);
        }

        if(supportedProtocols.isEmpty() || (supportedProtocols.containsKey(DeviceType.DLNA) && !Boolean.FALSE.equals(supportedProtocols.get(DeviceType.DLNA)))){
            dlnaManager = new DlnaConnectionManager(this, this);
        }

    }

    /**
     * Context and map are checked first, so null arguments throw even when an instance already
     * exists. The first call's listeners and protocols stay fixed; later callers register more
     * listeners through addConnectionListener or addMediaServerListener.
     */
    static ConnectionManager2 initialize(MediaEventListener listener, MediaStatusListener mediaServerListener, Context context, Map<DeviceType, Boolean> supportedProtocols){

        if(context == null){
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Context is null");
        }
        if(supportedProtocols == null){
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Supported device map is null");
        }

        if(instance == null){
            instance = new ConnectionManager2(listener, mediaServerListener, context, supportedProtocols);
        }

        return instance;
    }

    /**
     * Throws NOT_INITIALIZED until initialize has stored an instance.
     */
    static ConnectionManager2 getInstance(){
        if(instance == null){
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
        }
        return instance;
    }


    /**
     * Each of the three setAllConnect calls creates the AppLauncher on first use, so any one of
     * them enables FIRETV, ROKU and ALLCONNECT_RECEIVER connections. This one passes its value to
     * setFiretvAppName.
     */
    void setAllConnectId(String appName){
        if(allConnectManager == null){
            allConnectManager = new AppLauncher(this);
        }
        allConnectManager.setFiretvAppName(appName);
    }


    /**
     * Same lazy creation as setAllConnectId; the value goes to setAppName.
     */
    void setAllConnectKey(String appName){
        if(allConnectManager == null){
            allConnectManager = new AppLauncher(this);
        }
        allConnectManager.setAppName(appName);
    }

    /**
     * Same lazy creation as setAllConnectId; the value goes to setRokuAppName.
     */
    void setAllConnectSecret(String appName){
        if(allConnectManager == null){
            allConnectManager = new AppLauncher(this);
        }
        allConnectManager.setRokuAppName(appName);
    }

    /**
     * Unlike the AllConnect setters, this creates no manager. Chromecast must have been enabled at
     * initialize; otherwise the call throws NOT_INITIALIZED_FOR_DEVICE_TYPE.
     */
    void setChromecastAppId(String appId){
        if(chromecastManager != null){
            chromecastManager.setAppId(appId);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    /**
     * Null throws INVALID_ARGUMENTS. A listener already in the list is not added again, so each
     * one is notified once per event.
     */
    void addConnectionListener(MediaEventListener listener){
        if(listener != null){
            if(!connectionListeners.contains(listener)){
                Logger.d("Adding connection listener");
                connectionListeners.add(listener);
            }
        }else{
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
    }

    /**
     * Same rules as addConnectionListener, for media server listeners.
     */
    void addMediaServerListener(MediaStatusListener listener){

        if(listener != null) {
            if(!mediaServerListeners.contains(listener)) {
                mediaServerListeners.add(listener);
            }
        }else{
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
    }

    /**
     * Null or unregistered listeners are ignored without error.
     */
    void removeConnectionListener(MediaEventListener listener){
        if(listener != null){
            connectionListeners.remove(listener);
        }
    }

    void removeMediaServerListener(MediaStatusListener listener){
        if(listener != null){
            mediaServerListeners.remove(listener);
        }
    }

    /**
     * Dispatches by device type. A null device, or a type without a case here such as MEDIASERVER,
     * does nothing. Each private helper repeats the null-manager check.
     */
    void connectDevice2(ManagedDevice device2)throws ContextException{

        Logger.d("connectDevice() called");

        if(device2 != null){
            Logger.d("info is not null: " + device2.getType());
            switch (device2.getType()){
                case CHROMECAST:
                    if(chromecastManager != null){
                        connectChromecastDevice(device2);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                case DLNA:
                    if(dlnaManager != null){
                        connectDlnaDevice(device2);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                // FIRETV, ALLCONNECT_RECEIVER and ROKU all go to the one AppLauncher.
                case FIRETV:
                case ALLCONNECT_RECEIVER:
                case ROKU:
                    Logger.d("AllConnect device connect");
                    if(allConnectManager != null){
                        Logger.d("Manager not null, calling connect allconnect device");
                        connectAllConnectDevice(device2);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                case AIRPLAY:
                    if(airPlayManager != null){
                        connectAirPlayDevice(device2);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
            }
        }

    }

    /**
     * Mirrors connectDevice2. The Chromecast and DLNA managers report the disconnect back through
     * onMediaProgress with the same errorCode.
     */
    void disconnectDevice(ManagedDevice device2, int errorCode){

        if(device2 != null){

            switch(device2.getType()){

                case CHROMECAST:
                    if(chromecastManager != null){
                        disconnectChromecastDevice(device2, errorCode);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                case DLNA:
                    if(dlnaManager != null){
                        disconnectDlnaDevice(device2, errorCode);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                case FIRETV:
                case ROKU:
                case ALLCONNECT_RECEIVER:
                    if(allConnectManager != null){
                        disconnectAllConnectDevice(device2, errorCode);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }
                    break;
                case AIRPLAY:
                    if(airPlayManager != null){
                        disconnectAirPlayDevice(device2, errorCode);
                    }else{
                        throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
                    }

            }
        }

    }

    /**
     * Requires both the DLNA manager and at least one media server listener, because results
     * arrive only through those listeners. The message lists each missing piece; with both missing
     * it reads "DLNAConnectionManager null No listeners found".
     */
    void connectMediaServer(ManagedDevice device2)throws ContextException{

        if(dlnaManager != null && !mediaServerListeners.isEmpty()) {
            dlnaManager.connectMediaServer(device2);
        }else{

            String errorString = "";
            if(dlnaManager == null){
                errorString += "DLNAConnectionManager null ";
            }
            if(mediaServerListeners.isEmpty()){
                errorString += "No listeners found";
            }
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE, errorString);
        }

    }

    /**
     * Unlike connectMediaServer, this does not check for media server listeners.
     */
    void disconnectMediaServer(ManagedDevice device2, int errorCode){

        if(dlnaManager != null){
            dlnaManager.disconnectMediaServer(device2, errorCode);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later changes and can modify it.
     */
    Map<String, ManagedDevice> getConnectedDevices(){
        return connectedDevices;
    }

    Map<String, ManagedDevice> getConnectedMediaServers(){
        return connectedMediaServers;
    }


    private void connectChromecastDevice(ManagedDevice device){

        if(chromecastManager != null){
            chromecastManager.connectDevice(device);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    private void disconnectChromecastDevice(ManagedDevice device, int errorCode){

        if(chromecastManager != null){
            chromecastManager.disconnectDevice(device, errorCode);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    private void connectAirPlayDevice(ManagedDevice device2){
        if(airPlayManager != null){
            airPlayManager.connect(device2);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    /**
     * An AirPlay disconnect goes to reportError with the given code.
     */
    private void disconnectAirPlayDevice(ManagedDevice device2, int errorCode){
        if(airPlayManager != null){
            airPlayManager.reportError(device2, errorCode);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    private void connectDlnaDevice(ManagedDevice deviceInfo)throws ContextException{

        if(dlnaManager != null){
            warnIfNoListeners();
            dlnaManager.connectDlnaDevice(deviceInfo);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    /**
     * Only logs a warning; the request still proceeds, and results still update connectedDevices.
     */
    private void warnIfNoListeners() {
        if(connectionListeners.isEmpty()){
            Logger.w("There is no DeviceConnectionListener attached");
        }
    }

    private void disconnectDlnaDevice(ManagedDevice deviceInfo, int errorCode){
        if(dlnaManager != null){
            warnIfNoListeners();
            dlnaManager.disconnectDlnaDevice(deviceInfo, errorCode);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    private void connectAllConnectDevice(ManagedDevice deviceInfo){
        if(allConnectManager != null){
            warnIfNoListeners();
            Logger.d("Connect AllConnectReceiver called");
            allConnectManager.connect(deviceInfo);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    private void disconnectAllConnectDevice(ManagedDevice deviceInfo, int errorCode){
        if(allConnectManager != null){
            warnIfNoListeners();
            allConnectManager.disconnect(deviceInfo, errorCode);
        }else{
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE);
        }
    }

    /**
     * Media server connected. It is marked connected and stored by address, replacing any entry
     * with the same address, before listeners are told. Every Device passed in must be a ManagedDevice.
     */
    @Override
    public void onItemLoaded(Device device) {

        ManagedDevice deviceInfo = (ManagedDevice)device;
        deviceInfo.setConnected(true);

        Logger.i("Media server added to connected media servers: "+deviceInfo.toString());
        connectedMediaServers.put(deviceInfo.getAddress(), deviceInfo);

        // Listeners run after the map update, so they can already find this server through
        // getConnectedMediaServers.
        for(MediaStatusListener listener : mediaServerListeners) {
            if (listener != null){
                listener.onItemLoaded(device);
            }
        }
    }

    @Override
    public void onStatusChanged(Device device, int error) {

        ManagedDevice deviceInfo = (ManagedDevice)device;
        // Counterpart of onItemLoaded: the server is marked disconnected and its address removed
        // before listeners are told. An unknown address is skipped without error.
        deviceInfo.setConnected(false);

        Logger.i("Media server removed from connected media servers: "+device.toString());
        if(connectedMediaServers.containsKey(deviceInfo.getAddress())){
            connectedMediaServers.remove(deviceInfo.getAddress());
        }

        for(MediaStatusListener listener : mediaServerListeners){
            if(listener != null){
                listener.onStatusChanged(device, error);
            }
        }
    }

    @Override
    public void onMediaCompleted(Device device) {

        // Reports a successful connect, including from ChromecastManager.connectDevice when the
        // session is already connected. The device is stored by address, replacing any entry with
        // the same address, before listeners run.
        ManagedDevice deviceInfo = (ManagedDevice)device;
        deviceInfo.setConnected(true);

        Logger.i("Device added to connected devices: "+deviceInfo.toString());
        connectedDevices.put(deviceInfo.getAddress(), deviceInfo);

        for(MediaEventListener listener : connectionListeners){
            Logger.d("Looping through listeners");
            if (listener != null){
                listener.onMediaCompleted(device);
            }
        }
    }

    @Override
    public void onMediaProgress(Device device, int errorCode) {


        // Reports a disconnect: the device is marked disconnected, its address dropped, and
        // errorCode passed on unchanged.
        ManagedDevice deviceInfo = (ManagedDevice)device;
        deviceInfo.setConnected(false);

        Logger.i("Device removed from connected devices: "+deviceInfo.toString());
        if(connectedDevices.containsKey(deviceInfo.getAddress())){
            connectedDevices.remove(deviceInfo.getAddress());
        }
        for(MediaEventListener listener : connectionListeners){
            if(listener != null){
                listener.onMediaProgress(device, errorCode);
            }
        }

    }

    @Override
    public void onMediaError(Device device, ContextException error) {

        // Only forwards the error. The device stays in connectedDevices, and its connected flag is
        // not changed here.
        Logger.i("Device removed from connected devices: "+device.toString());

        for(MediaEventListener listener : connectionListeners){
            if(listener != null){
                listener.onMediaError(device, error);
            }
        }
    }
}
