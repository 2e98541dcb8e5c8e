/*
 * Runs one playback session of a single media item on a list of target devices, sending each
 * command (load, play, pause, stop, seek, volume) to the backend that matches each device's type.
 * The backends report back through the listener callbacks here, which update shared volatile state
 * (playback state, position, duration, volume, mute) and pass events on to a synchronized list of
 * registered listeners along with a fresh status snapshot. While media plays, a status updater
 * posted on an Android Handler polls the first device about once a second and keeps the AirPlay
 * sessions of the other devices alive. Construction starts loading at once, and destroy stops
 * every device and marks the controller invalid.
 */
package unnamed;

import android.os.Handler;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the media source that listeners and backends are handed, and as the receiver of the
 * backend callbacks that drive its state.
 */
public class StreamController2 implements MediaSource2, PlaybackListener2, AudioEventListener {

    static {
        // Sets the instance of PlaybackFactory
        PlaybackFactory2.setInstance(new AllConnectPlaybackDriver());
    }

    /**
     * Shared by every instance and changed only inside the synchronized nextInstanceId, so ids
     * count up from 1 and never repeat within one class load.
     */
    static private int instanceCount = 0;
    private int id;
    /**
     * The constructor replaces this with the caller's own list reference, so removeDevice2 also
     * shrinks the caller's list; index 0 is the device whose status is polled.
     */
    private List<Device > devices = new ArrayList<Device>();
    /**
     * Cleared by destroy or setValid; isValid only reports it and no command checks it.
     */
    private boolean valid = true;
    private MediaInfo media;
    /**
     * Iterating a synchronized list still needs a lock on the list itself, which is why every
     * relay loop below wraps the loop in synchronized (mListeners).
     */
    private List<AudioEventListener> mListeners = Collections.synchronizedList(new ArrayList<AudioEventListener>());
    /**
     * Created in the constructor by Handler(), which binds to the constructing thread's Looper, so
     * status polling runs on that thread and the constructor needs a thread that has a Looper.
     */
    private Handler handler;
    /**
     * Non-null exactly while polling is active; onStatusChanged uses this as its gate, so state
     * reports from backends are ignored whenever polling has been stopped.
     */
    private volatile StatusUpdater statusUpdater;

    // Status from used Player implementation
    private volatile PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * Milliseconds, seeded from the constructor argument and then overwritten by each
     * onPositionChanged report.
     */
    private volatile long position = 0;
    /**
     * Zero means no duration has been reported, and buildStatus then falls back to the duration
     * stored in the media item.
     */
    private volatile long mDuration = 0;

    /**
     * Stays -1 until the first onVolumeChanged, and is copied into every status snapshot as it is.
     */
    @SuppressWarnings("unused")
    private volatile int mVolume = -1;
    private volatile boolean muted = false;

    private final int defaultTimeout = 1000;
    @SuppressWarnings("unused")
    private int timeout = defaultTimeout;

    /**
     * Flipped on each DLNA poll so that volume and mute are queried on alternate ticks instead of
     * both every second.
     */
    @SuppressWarnings("unused")
    private boolean dlnaToggle = true;

    /**
     * True while no finish needs detecting; cleared when a PLAYING, PAUSED or BUFFERING state
     * arrives and set again once a Chromecast finish has been relayed, so each playback is
     * reported finished only once.
     */
    private boolean chromecastFinished = true;

    /**
     * Constructor for the StreamController.
     *
     * @param mediaSource the media source
     * @param devices the list of selected target devices
     * @param listener the listener for playback events
     * @param position the starting position in milliseconds.
     */
    protected StreamController2(MediaInfo mediaSource, List<Device> devices, AudioEventListener listener, long position) {

        // Null arguments are rejected before the empty-list check, so an empty list only fails
        // once all three references are present.
        if( mediaSource == null || devices == null || listener == null ) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        if( devices.isEmpty() ) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "No devices given");
        }

        Logger.debug("in constructor");

        // The id is assigned before loading starts, so getID is already meaningful in any callback
        // that loading triggers.
        id = nextInstanceId();

        this.media = mediaSource;
        this.devices = devices;

        // The listener is registered before loadMedia so that errors and start events raised
        // during loading, such as FORMAT_NOT_SUPPORTED, already reach it.
        addListener(listener);
        handler = new Handler();
        // Stored so that status snapshots built before the first progress report show the
        // requested start position and not 0.
        this.position = position;
        loadMedia(position);
    }

    /**
     * Destroys the stream controller and stops playback on all devices in the stream.
     */
    void destroy() {
        Logger.debug("in destroy");
        // Marked invalid before stopping, so the update sent at the end already sees isValid
        // return false.
        valid = false;
        stopStatusUpdater();
        try {
			// Stop failures are logged and swallowed, so destroy always goes on to notify the
			// listeners.
			stop();
		} catch (ContextException e) {
            Logger.error("Error " + e.getErrorInfo() + ", " + e.getErrorMessage());
		}
        // Tells every listener that this source changed, passing this controller, after playback
        // has been stopped and the controller invalidated.
        onPlaybackUpdate(this);

    }

    /**
     *
     * Changes the media to be played.
     *
     * @param source the media to be played.
     * @throws ContextException
     */
    void changeMedia(MediaInfo source) throws ContextException {
    	Logger.debug("changeMedia()");
        // Only AirPlay devices are stopped before the swap; the other backends are sent the new
        // media on top of whatever is loaded.
        List<Device > devices = getMediaItems();
        for( Device device : devices) {
            if ( device.getType() == DeviceType.AIRPLAY ) {
                stopDevice(device);
            }
        }
        media = source;
        // The new item always starts from position 0, whatever the old item's position was.
        reloadMedia();
    }

    @Override
    public synchronized void onStatusUpdate(MediaSource2 mediaSource, PlaybackStatus status) {
        Logger.debug("onStatusUpdate");
        // Relay the events to the listeners
        synchronized (mListeners) {
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onStatusUpdate(mediaSource, status);
                }
            }

        }
    }

    @Override
    public synchronized void onPlaybackError(MediaSource2 mediaSource, ReceiverError error) {
        Logger.debug("onPlaybackError");

        // A failed load ends polling, since there is nothing playing to query.
        if (error.getErrorCode() == ReceiverError.LOAD_MEDIA_ERROR.getErrorCode()) {
            stopStatusUpdater();
        }

        // Failed volume queries, which polling issues over and over, are never passed on to the
        // listeners; every other error code is.
        if (error.getErrorCode() != ReceiverError.GET_VOLUME_ERROR.getErrorCode()) {
            synchronized (mListeners) {
                // Relay the events to the listeners
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlaybackError(mediaSource, error);
                    }
                }

            }
        }
    }

    @Override
    public synchronized void onPlaybackStarted(MediaSource2 mediaSource, PlaybackStatus status) {
        Logger.debug("onPlaybackStarted");
        // Images get no status polling; audio and video start it here and it stops again on pause,
        // stop, finish or load error.
        if (media.getMediaType() != MediaType2.IMAGE) {
            startStatusUpdater2();
        }
        synchronized (mListeners) {
            // Set while holding the list lock, so a listener that reads the state during this
            // relay already sees PLAYING.
            playbackState = PlaybackState.PLAYING;

            // Relay the events to the listeners
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    // Sends this controller and a snapshot built here instead of the backend's own
                    // source and status.
                    listener.onPlaybackStarted(StreamController2.this, buildStatus());
                }
            }
        }
    }

    @Override
    public synchronized void onPlaybackPaused(MediaSource2 mediaSource, PlaybackStatus status) {
        Logger.debug("onPlaybackPaused");
        // Polling stops on pause, so onStatusChanged ignores further state reports until play
        // restarts the updater.
        stopStatusUpdater();
        playbackState = PlaybackState.PAUSED;

        synchronized (mListeners) {
            // Relay the events to the listeners
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    // Passes the backend's source argument along, but with a snapshot built here.
                    listener.onPlaybackPaused(mediaSource, buildStatus());
                }
            }
        }
    }

    @Override
    public synchronized void onPlaybackStopped(MediaSource2 mediaSource, PlaybackStatus status) {
        Logger.debug("onPlaybackStopped");
        stopStatusUpdater();
        playbackState = PlaybackState.STOPPED;

        synchronized (mListeners) {
            // Relay the events to the listeners
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onPlaybackStopped(mediaSource, buildStatus());
                }
            }
        }
    }

    @Override
    public synchronized void onPlaybackFinished(MediaSource2 mediaSource, PlaybackStatus status) {
        Logger.debug("onPlaybackFinished");
        stopStatusUpdater();
        // A finished stream is recorded as STOPPED, which makes a later play reload the media from
        // 0.
        playbackState = PlaybackState.STOPPED;

        synchronized (mListeners) {
            // Relay the events to the listeners
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onPlaybackFinished(StreamController2.this, buildStatus());
                }
            }
        }
    }

    /**
     * Not synchronized on this, unlike the other relays, so only the list lock is held while
     * notifying.
     */
    @Override
    public void onPlaybackUpdate(MediaSource2 mediaSource) {
        // Relay the events to the listeners
        synchronized (mListeners) {
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onPlaybackUpdate(mediaSource);
                }
            }
        }
    }

    /* package visibility */
    void addListener(AudioEventListener listener) {
        // Listeners are compared with equals, so adding one that is already present does nothing;
        // null throws at once.
        Logger.debug( "adding playback listener" );
        if( listener == null ) {
            throw new ContextRuntimeException( StreamingError.INVALID_ARGUMENTS );
        }
        synchronized(mListeners) {
            for( AudioEventListener current : mListeners ) {
                if( listener.equals(current) ) {
                    // already listening
                    return;
                }
        }
            mListeners.add( listener );
        }
    }

    /**
     * Sends one round of status queries for a single device, passing this controller so that the
     * answers come back through the on...Changed callbacks; types not handled below are never
     * polled.
     */
    private void refreshStreamStatus2(Device device) {
        Logger.info("refreshStreamStatus(device=%s)", device.getDeviceName());

        switch (device.getType()) {
            case ALLCONNECT_RECEIVER:
			case ROKU:
            case FIRETV:
            {
                // Each query has its own try block, so a failure in one, such as position, still
                // lets status, volume and mute be asked.
                DlnaPlaybackManager dlnaPlaybackManager = DlnaPlaybackManager.getInstance();
                try {
                    dlnaPlaybackManager.getPosition(device, StreamController2.this);
                } catch (ContextException e) {
                    Logger.error("Error " + e.getErrorInfo() + ", " + e.getErrorMessage());
                }
                try {
                    dlnaPlaybackManager.getStatus(device, StreamController2.this);
                } catch (ContextException e) {
                    Logger.error("Error " + e.getErrorInfo() + ", " + e.getErrorMessage());
                }
                try {
                    dlnaPlaybackManager.getVolume(device, StreamController2.this);
                } catch (ContextException e) {
                    Logger.error("Error " + e.getErrorInfo() + ", " + e.getErrorMessage());
                }
                try {
                    dlnaPlaybackManager.getMute(device, StreamController2.this);
                } catch (ContextException e) {
                    Logger.error("Error " + e.getErrorInfo() + ", " + e.getErrorMessage());
                }
            }
            break;


            case DLNA: {
                // All DLNA queries share one try block, so a failure on the position query skips
                // the rest of this tick and leaves dlnaToggle as it was.
                DlnaController instance = DlnaController.peekInstance();

                try {
                    // Retrieve the current playback position.
                    instance.getPositionInfo(device, StreamController2.this);
                    // Retrieve the transport state.
                    instance.getTransportStatus(device, StreamController2.this);

                    // Volume and mute are queried on alternate updates
                    if (dlnaToggle) {
                        // Retrieve the volume.
                        instance.getVolume(device, StreamController2.this);
                    } else {
                        instance.getMute(device, StreamController2.this);
                    }
                    // Example: tick 1 asks for the volume and tick 2 for mute, so each value is
                    // refreshed every other second.
                    dlnaToggle = !dlnaToggle;
                } catch (ContextException e) {
                    Logger.error("Failed to get UPnP service");
                    Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
                }
            }
            break;

            case AIRPLAY: {
                AirPlayController instance = AirPlayController.getInstance();
                // The polled first device passes true here, while keepAirplayAlive passes false
                // for the other AirPlay devices.
                instance.getProgress2(device, this, true);
                instance.getVolume(device, StreamController2.this);
            }
            break;

            case CHROMECAST: {

                Logger.debug("Chromecast status update");
                ChromecastController chromecastInstance = ChromecastController.getInstance();
                // A null instance means no Chromecast query and no finish detection on this tick.
                if (chromecastInstance != null) {
                    chromecastInstance.getVolume(device, this);
                    chromecastInstance.getStatus(device, this);
                    chromecastInstance.getMute(device, this);

                    chromecastInstance.getPosition(device, this);

                    // Finish detection only runs after a PLAYING, PAUSED or BUFFERING report
                    // cleared the flag; after relaying it sets the flag and stops polling, so each
                    // playback is reported finished at most once.
                    if (!chromecastFinished) {
                        if (chromecastInstance.isFinished(device)) {
                            Logger.debug("Chromecast playback finished");

                            synchronized (mListeners) {

                                // Relay the events to the listeners
                                for (AudioEventListener listener : mListeners) {
                                    if (listener != null) {
                                        listener.onPlaybackFinished(this, buildStatus());
                                    }
                                }
                            }
                            chromecastFinished = true;
                            stopStatusUpdater();
                        }
                    }
                }
            }
            break;

            default:
            break;
        }
    }

    /**
     * Starts at index 1 because index 0 is polled by refreshStreamStatus2; with zero or one device
     * the loop never runs, and only AirPlay devices are touched.
     */
    private void keepAirplayAlive() {
        Logger.info("airplayKeepAlive()");
        // Keep the AirPlay sessions of all devices but the first one alive
        for (int i = 1; i < devices.size(); i++) {
            Device device = devices.get(i);
            switch (device.getType()) {
                case AIRPLAY: {
                    AirPlayController instance = AirPlayController.getInstance();
                    instance.getProgress2(device, this, false);
                }
                break;
                default:
                break;
            }
        }
    }

    /**
     * static synchronized locks the class, so controllers built on different threads still get
     * distinct ids; the pre-increment makes the first id 1.
     */
    private synchronized static int nextInstanceId() {
        return ++instanceCount;
    }

    /**
     * Each polling run gets a new instance; the cancel flag stops a run that is already executing
     * from posting itself again.
     */
    class StatusUpdater implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // Guarded because removeDevice2 can empty the shared list while polling is still
            // scheduled.
            if( !devices.isEmpty() ) {
                Device device = devices.get(0);
                keepAirplayAlive();
                refreshStreamStatus2(device);
            }
            // The cancel check comes after the poll, so cancelling during a run still ends the
            // chain; otherwise the next run is posted 1000 ms later.
            if( !cancelled ) {
                // Update every second
                handler.postDelayed(statusUpdater, 1000);
            }

        }
    };

    @Override
    public MediaInfo getMediaInfo() {
        return media;
    }

    /**
     * Is the stream controller valid to use anymore
     * @return true while the stream controller is valid
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    protected void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Always loads from position 0; play uses this after STOPPED or ERROR, and changeMedia after
     * swapping the item.
     */
    private void reloadMedia() {
        loadMedia(0);
    }
    
    private void setMedia(MediaInfo media) {
    	this.media = media;
    }

    /**
     * Loads the media to be played.
     */
    private void loadMedia(final long position) {
    	// Loading has three steps: a format check across all devices, an optional swap or
    	// resolution of the media, and then a load call to each device's backend at the given
    	// position.
    	Logger.debug("loadMedia");
        List<Device > devices = getMediaItems();
        
        // Every device must support the media type; the first mismatch reports
        // FORMAT_NOT_SUPPORTED through onPlaybackError and returns before any device is loaded.
        for (Device device: devices) {
            if (!device.getSupportedMediaTypes().contains(media.getMediaType())) {
            	onPlaybackError(this, ReceiverError.FORMAT_NOT_SUPPORTED);
            	return;
            }
        }
        
        // A fixed marker in the title replaces the item with the built-in test item of the same
        // media type.
        if (media != null && media.getTitle() != null && media.getTitle().contains("SelrirexHasAllConnectSDK")) {
        	setMedia(selectTestMedia(media));
        }
    	
        // A Dropbox item with no URI is first resolved by MediaManager; its callback stores the
        // resolved item and calls loadMedia again with the same position, and this call returns
        // without loading anything.
        if (media.getSourceType() != null && (media.getUri() == null
                || media.getUri().isEmpty()) && media.getSourceType().equals(SourceType.DROPBOX)) {
            MediaManager.requireInstance().playMedia(new MediaListenerAdapter() {
            	@Override
            	public void onMediaInfo(com.selrirex.allconnect.contentmanager.containers.MediaInfo info) {
            		setMedia(info);
            		loadMedia(position);
            	};
            }, media);
            return;
        }

        // Get playback backend based on the device type
        for (Device device : devices) {
            switch (device.getType()) {
                case AIRPLAY: {
                    AirPlayController instance = AirPlayController.getInstance();
                    instance.shareMedia2(getMediaInfo(), device, position, this);
                }
                break;

                case ALLCONNECT_RECEIVER:
                case ROKU:
                case FIRETV: {
                    DlnaPlaybackManager.getInstance().load(this, device, position);
                }
                break;

                case CHROMECAST: {
                    ChromecastController chromecastInstance = ChromecastController.getInstance();
                    if (chromecastInstance != null) {
                        chromecastInstance.loadMedia(this, device, position);
                    }
                }
                    break;

                case DLNA: {
                    DlnaController instance = DlnaController.peekInstance();
                    instance.startPlaybackAt(getMediaInfo(), device, this, position);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Play.
     */
    protected void play() throws ContextException {
        // Only these five states are handled, and any other value does nothing.
        Logger.debug("play()");
        // A paused, playing or buffering stream is resumed in place, while a stopped or errored
        // one is reloaded from the start.
        switch(playbackState) {
        case PLAYING:
        case PAUSED:
        case BUFFERING:
        {
            // Get playback backend based on the device type
            List<Device > devices = getMediaItems();
            for (Device device : devices) {

                switch (device.getType()) {
                    case AIRPLAY: {
                        AirPlayController airplayController = AirPlayController.getInstance();
                        // AirPlay has no separate play command here; it uses the same playPause
                        // toggle that pause uses.
                        airplayController.playPause(StreamController2.this, device);
                    }
                    break;

                    case ALLCONNECT_RECEIVER:
                    case ROKU:
                    case FIRETV: {
                        DlnaPlaybackManager.getInstance().play(StreamController2.this, device);
                    }
                    break;

                    case CHROMECAST: {
                        ChromecastController chromecastInstance = ChromecastController.getInstance();
                        if( chromecastInstance != null ) {
                            chromecastInstance.play(StreamController2.this, device);
                        }
                    }
                    break;

                    case DLNA: {
                        DlnaController instance = DlnaController.peekInstance();
                        instance.playMedia(device, StreamController2.this);
                    }
                    break;
                    default:
                    break;
                }
            }
            // Polling restarts after the resume commands have been sent to every device.
            startStatusUpdater2();
        }
        break;
            case STOPPED:
            case ERROR:
                // The reload starts at position 0, not at the last reported position.
                reloadMedia();
            break;
        default:
            break;
        }

    }

    /**
     * Pause.
     */
    protected void pause() throws ContextException {
    	// Polling is not stopped here; it stops when a backend reports back through
    	// onPlaybackPaused.
    	Logger.debug("pause()");
    	Logger.info("Pause in stream controller implementation");
        // Get playback backend based on the device type
        List<Device > devices = getMediaItems();
        for (Device device : devices) {
            switch (device.getType()) {
                case AIRPLAY: {
                	Logger.info("Pause Airplay in stream controller implementation");
                    AirPlayController airplayController = AirPlayController.getInstance();
                    airplayController.playPause(StreamController2.this, device);
                }
                break;

                case ALLCONNECT_RECEIVER:
                case ROKU:
                case FIRETV: {
                    DlnaPlaybackManager.getInstance().pause(StreamController2.this, device);
                }
                break;

                case CHROMECAST: {
                    ChromecastController chromecastInstance = ChromecastController.getInstance();
                    if( chromecastInstance != null ) {
                        chromecastInstance.pause(StreamController2.this, device);
                    }
                }
                    break;

                case DLNA: {
                    DlnaController instance = DlnaController.peekInstance();
                    instance.pauseMedia(device, StreamController2.this);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Stop.
     */
    protected void stop() throws ContextException {
    	// Every device is stopped before polling ends; a ContextException from one device stops
    	// the loop and leaves polling running.
    	Logger.debug("stop() for all");
        List<Device > devices = getMediaItems();
        for (Device device : devices) {
            stopDevice(device);
        }
        stopStatusUpdater();
    }

    /**
     * A null device is ignored, and device types with no case here are left playing.
     */
    private void stopDevice(Device device) throws ContextException {
    	Logger.debug("stop() for single");
        if( device != null ) {
            switch (device.getType()) {
                case AIRPLAY: {
                    AirPlayController airplayController = AirPlayController.getInstance();
                    airplayController.stop(StreamController2.this, device);
                }
                break;

                case ALLCONNECT_RECEIVER:
                case ROKU:
                case FIRETV: {
                    DlnaPlaybackManager.getInstance().stop(this, device);
                }
                break;

                case CHROMECAST: {
                    ChromecastController chromecastInstance = ChromecastController.getInstance();
                    if( chromecastInstance != null ) {

                        // Images are stopped differently from audio and video
                        if (media != null && media.getMediaType() == MediaType2.IMAGE) {
                            chromecastInstance.stopImage(StreamController2.this, device);
                        } else {
                            chromecastInstance.stop(StreamController2.this, device);
                        }
                    }
                }
                break;

                case DLNA: {
                    DlnaController instance = DlnaController.peekInstance();
                        instance.stopMedia(device, StreamController2.this, true);
                }
                break;

                default:
                    break;
            }
        }
    }


    protected void seek(long seekTo) throws ContextException {
    	Logger.debug("seek()");
        // Get playback backend based on the device type
        List<Device > devices = getMediaItems();
        for (Device device : devices) {
            switch (device.getType()) {
                case AIRPLAY: {
                    AirPlayController airplayController = AirPlayController.getInstance();
                    Logger.info("Airplay seek " + seekTo);
                    // AirPlay gets whole seconds while the other backends get milliseconds; the
                    // cast binds before the division, so 95500 ms becomes 95.
                    airplayController.seek(this, device, (int)seekTo/1000);
                }
                    break;

                case ALLCONNECT_RECEIVER:
                case ROKU:
                case FIRETV: {
                    DlnaPlaybackManager.getInstance().seek(StreamController2.this, device, seekTo);
                }
                break;

                case CHROMECAST: {
                    ChromecastController chromecastInstance = ChromecastController.getInstance();
                    if (chromecastInstance != null) {
                        chromecastInstance.seek(StreamController2.this, device, seekTo);
                    }

                }
                break;

                case DLNA: {
                    DlnaController instance = DlnaController.peekInstance();
                    instance.seekTo(device, seekTo, this);
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set volume.
     */
    protected void setVolume(int volume) throws ContextException {
        Logger.debug("setVolume() to " + volume);
        List<Device > devices = getMediaItems();
        for (Device device : devices) {
        	// Store the new volume on the device
        	((ManagedDevice) device).setVolume(volume);
            switch (device.getType()) {
                case AIRPLAY: {
                    AirPlayController airplayController = AirPlayController.getInstance();
                    airplayController.setVolumeLevel(StreamController2.this, device, volume);
                }
                break;

                case ALLCONNECT_RECEIVER:
                case ROKU:
                case FIRETV: {
                    DlnaPlaybackManager.getInstance().setVolume(StreamController2.this, device,
                            volume);
                }
                break;

                case CHROMECAST: {
                    ChromecastController chromecastInstance = ChromecastController.getInstance();
                    if (chromecastInstance != null) {
                        chromecastInstance.setVolume(StreamController2.this, device, volume);
                    }

                }
                break;

                case DLNA: {
                    DlnaController instance = DlnaController.peekInstance();
                    instance.setVolume(device, volume, StreamController2.this);
                }
                break;
                default:
                    break;
            }
        }
    }

    protected int getID() {
        return id;
    }

    /**
     * The old updater is stopped first so only one polling chain ever runs; the first poll comes
     * after 200 ms and the updater then reposts itself every 1000 ms.
     */
    private void startStatusUpdater2() {
    	Logger.debug("startStatusUpdater()");
        stopStatusUpdater();

        Logger.debug("starting status updater");
        statusUpdater = new StatusUpdater();
        handler.postDelayed(statusUpdater, 200);

    }

    /**
     * The cancel flag covers a run that is already executing, while removeCallbacks drops a run
     * that is still queued; together they end the chain.
     */
    private void stopStatusUpdater() {
        if( statusUpdater != null ) {
            statusUpdater.cancel();
            handler.removeCallbacks(statusUpdater);

            statusUpdater = null;
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Only stored; listeners see the value in the next snapshot.
        mVolume = volume;
    }

    @Override
    public void onStatusChanged(PlaybackState status) {
        Logger.debug("Received status from device " + status);
        // Only a change of state is relayed. Repeated reports of the same state, and a poll's
        // report that arrives after a pause or stop ended the polling, return here without
        // notifying the listeners.
        if( statusUpdater != null && !status.equals(playbackState) ) {
            playbackState = status;
        } else {
            return;
        }
        switch (status) {
        case PLAYING:
            // Each active state clears the finish flag so that Chromecast polling starts watching
            // for the end of playback again.
            chromecastFinished = false;
            synchronized (mListeners) {
                // Relay the events to the listeners
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlaybackStarted(this, buildStatus());
                    }
                }
            }
            break;
        case PAUSED:
            chromecastFinished = false;
            synchronized (mListeners) {
                // Relay the events to the listeners
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlaybackPaused(this, buildStatus());
                    }
                }
            }
            break;
        case BUFFERING:
            chromecastFinished = false;
            synchronized (mListeners) {
                // Buffering is reported to the listeners as paused
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlaybackPaused(this, buildStatus());
                    }
                }
            }
            break;
        // STOPPED and ERROR leave the Chromecast finish flag as it is.
        case STOPPED:
            synchronized (mListeners) {
                // Relay the events to the listeners
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlaybackStopped(this, buildStatus());
                    }
                }
            }
            break;
        case ERROR:
            synchronized (mListeners) {
                // Relay the events to the listeners
                for (AudioEventListener listener : mListeners) {
                    if (listener != null) {
                        // State-based errors reach the listeners with a null ReceiverError, so
                        // listeners must allow for null here.
                        listener.onPlaybackError(this, null);
                    }
                }
            }
            break;
        default:break;
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        Logger.debug("received muted from device: " + muted);
        // Only stored and picked up by the next snapshot.
        this.muted = muted;
    }

    @Override
    public void onPositionChanged(long position) {
        Logger.debug("Received progress from device: " + position);
        // Every position report sends a status update to all listeners, so with the first device
        // polled that is about one update per second.
        this.position = position;
        synchronized (mListeners) {
            // Relay the events to the listeners
            for (AudioEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onStatusUpdate(this, buildStatus());
                }
            }
        }
    }

    @Override
    public void onDurationChanged(long duration) {
        // A reported 0 keeps buildStatus using the media item's own duration.
        mDuration = duration;
    }

    /**
     * Returns null when no media is set. Example: no duration reported yet and an audio item of
     * 180000 ms gives a duration of 180000; images keep 0.
     */
    private PlaybackStatus buildStatus() {
        PlaybackStatus status = null;
        if( media != null ) {
            long duration = mDuration;
            if(duration == 0) {
                if (media.getMediaType() == MediaType2.AUDIO) {
                    duration = media.getAudioMedia().getDuration();
                } else if (media.getMediaType() == MediaType2.VIDEO) {
                    duration = media.getVideoMedia().getDuration();
                }
            }
            status = new PlaybackStatus(media.getId(), position, duration, mVolume, playbackState, muted);
        }
        return status;
    }

    /**
     * Returns the devices in this stream
     * @return a List containing the devices in this stream
     */
    @Override
    public List<Device > getMediaItems() {
        return devices;
    }

    /**
     * Removing index 0 makes the next device the one that is polled, and removing the last device
     * destroys the stream through StreamManager2.
     */
    protected void removeDevice2(Device device) {
        Logger.info("removeDevice() for " + device.getDeviceName());
        String deviceListString = "Device list size = " + devices.size();
        // For debugging print device list
        for (Device removeDevice : devices) {
            deviceListString += "\nDevice: " + removeDevice.getDeviceName();
        }
        Logger.info(deviceListString);

        // Removes from the list the caller passed to the constructor, since both refer to the same
        // list.
        devices.remove(device);

        Logger.info("Removing device");
        deviceListString = "Device list size = " + devices.size();
        // For debugging print device list
        for (Device removeDevice : devices) {
            deviceListString += "\nDevice: " + removeDevice.getDeviceName();
        }
        Logger.info(deviceListString);


        // Stop playback on AirPlay and DLNA devices that are removed
        if (device.getType() == DeviceType.AIRPLAY || device.getType() == DeviceType.DLNA) {
            try {
                stopDevice(device);
            } catch (ContextException e) {
                Logger.error("Problem occured when trying to stop playback on device that is being removed", e);
            }
        }

        if( device.getType() == DeviceType.AIRPLAY ) {
        }

        if (devices.isEmpty()) {
            // Control passes to StreamManager2, which takes care of tearing down this controller.
            StreamManager2.getInstance().destroyStream(this);
        }
    }

    /**
     * A null input gives null; any media type other than audio or video gets the image item.
     */
    private static MediaInfo selectTestMedia(MediaInfo media2) {
        MediaInfo media1 = null;

        if (media2 != null) {
            switch (media2.getMediaType()) {
                case IMAGE:
                    media1 = imageTestMedia();
                    break;
                case AUDIO:
                    media1 = audioTestMedia();
                    break;
                case VIDEO:
                    media1 = videoTestMedia();
                    break;
                default:
                    media1 = imageTestMedia();
            }
        }

        return media1;
    }

    /**
     * Built-in image item with a fixed HTTP URI and size; the URI is set, so loadMedia's Dropbox
     * resolution step is skipped even though the source type is DROPBOX.
     */
    final private static MediaInfo imageTestMedia() {
        return new MediaInfo.MediaInfoBuilder(
                MediaType2.IMAGE,
                SourceType.DROPBOX,
                "http://www.media-test.example/testfiles/testImage.jpg",
                "image/jpeg")
                .withSize(221327l)
                .withTitle("Demo Media Kit")
                .build();
    }

    /**
     * Built-in audio item with a fixed HTTP URI and no size or duration, so its snapshots show
     * duration 0 until a backend reports one.
     */
    final private static MediaInfo audioTestMedia() {
        return new MediaInfo.MediaInfoBuilder(
                MediaType2.AUDIO,
                SourceType.DROPBOX,
                "http://media-test.example/testfiles/testAudio.mp3",
                "audio/mp3")
                .withTitle("Demo Media Kit")
                .build();
    }

    /**
     * Built-in video item with a fixed HTTP URI and no size or duration.
     */
    final private static MediaInfo videoTestMedia() {
        return new MediaInfo.MediaInfoBuilder(
                MediaType2.VIDEO,
                SourceType.DROPBOX,
                "http://www.media-test.example/testfiles/testVideo-galaxys4.mp4",
                "video/mp4")
                .withTitle("Demo Media Kit")
                .build();
    }
}
