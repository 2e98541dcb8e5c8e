/*
 * Drives DLNA/UPnP media renderers through a jUPnP control point. It shares media, plays, pauses,
 * stops and seeks, sets volume, and reads mute, volume, position and transport state. Each public
 * method validates its arguments and resolves the AVTransport or RenderingControl service, trying
 * a version-2 type first and then falling back. It then checks that the needed action exists and
 * runs it asynchronously, and the action's success and failure callbacks report to the caller's
 * listener. shareMedia chains its steps in order: isFormatSupported, then Stop, then
 * SetAVTransportURI with DIDL-Lite metadata from buildMetadata, then Play. The singleton instance
 * and the per-listener stopCounts map, guarded by retryLock, are the only shared state that
 * changes.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AudioMedia;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.VideoMedia;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.support.renderingcontrol.callback.GetMute;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.jupnp.util.MimeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DlnaController {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created lazily by the first getInstance call and then returned unchanged on every later
     * call.
     */
    private static DlnaController instance = null;

    private Map<Integer, Boolean> statusFlags = new HashMap<>();

    // Number of consecutive STOPPED reports per listener id
    private volatile Map<Integer, Integer> stopCounts = new HashMap<>();

    /**
     * Guards every read and write of stopCounts in getTransportStatus. Checking a count, then
     * incrementing or removing it, therefore happens as one step even when GetTransportInfo
     * callbacks for the same listener arrive on different control-point threads.
     */
    private final Lock retryLock = new ReentrantLock();

    /**
     * Private so that the only way to obtain a controller is through getInstance or peekInstance.
     */
    private DlnaController() {
    }

    // Share a single DLNA controller
    public static DlnaController getInstance() {
        // The first call creates the controller. Every later call finds the field set and returns
        // that same object.
        if (instance == null) {
            instance = new DlnaController();
        }
        return instance;
    }

    /**
     * Returns the existing controller, or creates one through getInstance when none exists yet.
     * The result is therefore never null and is the same object getInstance would return.
     */
    public static DlnaController peekInstance() {
        return (instance == null) ? getInstance() : instance;
    }

    /**
     * Shares the media and, for a nonzero position in milliseconds, waits for the renderer to
     * report PLAYING before seeking there. The wait is a timer that polls the transport state. The
     * seek is not sent right away because shareMedia returns before the asynchronous Stop,
     * SetAVTransportURI and Play have completed.
     */
    public void startPlaybackAt(final MediaInfo media, final Device device, final StreamController2 listener,
                                final long position) {
        // shareMedia throws ContextRuntimeException for a null or non-DLNA argument before any
        // timer exists. It returns as soon as the Stop action has been queued, long before the
        // renderer plays anything.
        DlnaController.this.shareMedia(media, device, listener);
        // A position of zero means playback starts at the beginning, so no polling or seek is
        // needed.
        if (position != 0) {
            // The timer runs its own thread. It is cancelled only from the PLAYING branch of
            // myListener below, so polling continues while the renderer reports any other state.
            final Timer timer = new Timer();
            // Polls the transport state and seeks once playback has started
            final PlaybackListener2 myListener = new PlaybackListener2() {
                @Override
                public void onVolumeChanged(int value) {

                }

                @Override
                public void onStatusChanged(PlaybackState status) {
                    // Only PLAYING triggers the seek. BUFFERING, PAUSED, STOPPED and ERROR reports
                    // are ignored, and the next poll asks again.
                    if (status == PlaybackState.PLAYING) {
                        try {
                            // The original StreamController2 is passed on, so the seek's success
                            // (onPositionChanged) or SEEK_ERROR reaches the caller rather than
                            // this internal listener.
                            DlnaController.this.seekTo(device, position, listener);
                        } catch (ContextException e) {
                            Logger.error("start from position seek error");
                        }
                        // cancel stops further scheduled polls. purge then removes the cancelled
                        // task from the timer's queue.
                        timer.cancel();
                        timer.purge();
                        return;
                    }
                }

                @Override
                public void onMuteChanged(boolean mute) {

                }

                @Override
                public void onPositionChanged(long milliseconds) {

                }

                @Override
                public void onDurationChanged(long milliseconds) {

                }
            };
            // The first poll runs after 200 ms and then every 500 ms, at 200, 700, 1200 ms and so
            // on. Each poll only queues an asynchronous GetTransportInfo, so its answer reaches
            // myListener some time later.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // queryTransportStatus reports only to myListener. Its own failures are
                        // logged there and never reach the caller's StreamController2.
                        DlnaController.this.queryTransportStatus(device, myListener);
                    } catch (ContextException e) {
                        Logger.error("get status error");
                    }
                }
            }, 200, 500);
        }
    }


    /* shareMedia
     * Share media file, send setURI command
     */
    public void shareMedia(MediaInfo media, Device device,
                           final StreamController2 listener) {
        // Invalid arguments are raised as an unchecked exception to the caller rather than passed
        // to the listener. A device must also be of type DLNA, because the code below casts it to
        // ManagedDevice and DlnaDevice.
        if (listener == null || media == null || device == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        // An unsupported format is reported through the listener and nothing is sent to the
        // renderer, so no Stop or URI change happens.
        if (!isFormatSupported(media, device)) {
            listener.onPlaybackError(listener, ReceiverError.FORMAT_NOT_SUPPORTED);
            return;
        }
        // We need to stop playback when we share new media file
        stopPlayback(device, listener, false, new ActionCallback() {
            // Runs after Stop either succeeds or fails, so the new URI is sent in both cases.
            // Sharing stays silent here because notify is false: the listener hears no
            // onPlaybackStopped or STOP_ERROR. If the device has no AVTransport service or no Stop
            // action, stopPlayback never calls this method and the media is never shared.
            @Override
            public void onActionCompleted() {
                Logger.debug("DLNA shareMedia, onActionCompleted");

                ControlPoint cp = null;

                try {
                    // A failure to create the player here is reported as LOAD_MEDIA_ERROR, since
                    // the caller of shareMedia has already returned.
                    cp = CodecHolder.getInstance().createPlayer().getControlPoint();
                } catch (ContextException e) {
                    listener.onPlaybackError(listener, ReceiverError.LOAD_MEDIA_ERROR);
                    return;
                }

                // A device of type DLNA must be a ManagedDevice wrapping a DlnaDevice, or these
                // casts throw ClassCastException.
                org.jupnp.model.meta.Device<?, ?, ?> mDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();

                // The service is looked up in three steps, and the first non-null result wins. For
                // VERSION2 devices the AVTransport:2 type is tried first. Then comes the UDA
                // AVTransport type, and then a schemas-upnp-org AVTransport type built without a
                // version. The same order is repeated in every action method below.
                Service avTransport = null;
                UDAServiceType avtServiceType = new UDAServiceType("AVTransport");

                if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
                    ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
                    avTransport = mDevice.findService(avtServiceId);
                }

                if (avTransport == null) {
                    avTransport = mDevice.findService(avtServiceType);
                }

                if (avTransport == null) {
                    ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport");
                    avTransport = mDevice.findService(avtServiceId);
                }

                // With no AVTransport service the method only logs and returns, so the listener
                // receives neither an error nor a start.
                if (avTransport == null) {
                    Logger.debug(device.getDeviceName() + ": service is null");
                    return;
                } else {
                    // Checking the action first avoids building metadata and a URL for a renderer
                    // that cannot accept a URI. That case is reported as LOAD_MEDIA_ERROR.
                    if (avTransport.getAction("SetAVTransportURI") == null) {
                        Logger.info(device.getDeviceName() + ": set AVTransport URI action not present");
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.LOAD_MEDIA_ERROR);
                        }
                        return;
                    } else {
                        // get ip
                        RemoteDeviceIdentity addr = (RemoteDeviceIdentity) mDevice.getIdentity();
                        // The renderer's host comes from the host part of its device descriptor
                        // URL. It is handed to the media server before the media URL and metadata
                        // are built below.
                        String ip = addr.getDescriptorURL().getHost();
                        MediaServer.getInstance().setRendererHost(ip);
                        SetAVTransportURI setUriAction = null;
                        try {
                            // getMediaUrl supplies the URI the renderer will fetch, and
                            // buildMetadata supplies the DIDL-Lite description sent with it. A
                            // ContextException from building either one is turned into
                            // LOAD_MEDIA_ERROR by the catch below.
                            setUriAction = new SetAVTransportURI(avTransport, MediaServer.getInstance().getMediaUrl(media),
                                    DlnaController.this.buildMetadata(media)) {
                                @Override
                                public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {
                                    // Any SetAVTransportURI failure reported by the control point
                                    // ends the sequence here, and no Play is sent.
                                    Logger.debug(device.getDeviceName() + ": setURI error: " + exception);
                                    if (listener != null) {
                                        listener.onPlaybackError(listener, ReceiverError.LOAD_MEDIA_ERROR);
                                    }
                                }

                                @Override
                                public void success(ActionInvocation paramActionInvocation) {
                                    // Only a successful URI change leads to Play. Images go
                                    // through loadImage2, which reports failures only. Audio and
                                    // video go through playMedia, which also reports
                                    // onPlaybackStarted.
                                    Logger.debug(device.getDeviceName() + ": SetURI succeed, now playing");
                                    try {
                                        if (media.getMediaType() == MediaType2.IMAGE) {
                                            DlnaController.this.loadImage2(device, listener);
                                        } else {
                                            DlnaController.this.playMedia(device, listener);
                                        }
                                    } catch (ContextException e) {
                                        // A ContextException while obtaining the control point for
                                        // Play is only logged, so the listener is not notified on
                                        // this path.
                                        Logger.error("Failed to get UPnP service");
                                        Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
                                    }
                                }
                            };
                        } catch (ContextException e) {
                            listener.onPlaybackError(listener, ReceiverError.LOAD_MEDIA_ERROR);
                            return;
                        }
                        // execute queues the action and returns. success or failure above runs
                        // later, on the control point's side.
                        cp.execute(setUriAction);
                    }
                }
            }
        });
    }

    /* loadImage2
     * Load Image
     */
    public void loadImage2(Device device,
                           final StreamController2 listener) throws ContextException {
        // Same argument rules as the other actions. Unlike shareMedia, a ContextException from
        // creating the player is thrown to the caller here.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        Logger.debug("loadImage()");

        ControlPoint cp = null;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        final org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;
        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        dlnaDevice.findService(avtServiceType);

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        // A missing AVTransport service is only logged, and the listener is not told.
        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (avTransport.getAction("Play") == null) {
                Logger.info(device.getDeviceName() + ": play action not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                }
            } else {
                // Sends Play for a shared image. A successful Play is only logged and gives no
                // onPlaybackStarted. A failed Play is reported as PLAY_ERROR.
                Play playAction = new Play(avTransport) {
                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": Play succeed");
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response,
                                  String exception) {
                        Logger.debug(device.getDeviceName() + ": play failed:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                        }
                    }
                };
                cp.execute(playAction);
            }
        }
    }

    /**
     * Sends Play to the renderer's AVTransport service. A successful Play is reported as
     * onPlaybackStarted with a null second argument, and a failure as PLAY_ERROR. A
     * ContextException from creating the player propagates to the caller.
     */
    public void playMedia(Device device, final StreamController2 listener) throws ContextException {
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        dlnaDevice.findService(avtServiceType);

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
            // No service means the method returns without notifying the listener.
            return;
        } else {

            if (avTransport.getAction("Play") == null) {
                Logger.info(device.getDeviceName() + ": play action not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                }
            } else {
                Play playAction = new Play(avTransport) {
                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": Play succeed");
                        if (listener != null) {
                            // Start is reported only after the renderer accepts Play, not when the
                            // media actually begins to render.
                            listener.onPlaybackStarted(listener, null);
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {
                        Logger.debug(device.getDeviceName() + ": play failed:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                        }
                    }
                };
                cp.execute(playAction);
            }
        }
    }

    /**
     * Pauses playback on given {@code device}. Notifies appropriate callback methods of the
     * given {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     */
    public void pauseMedia(Device device, final StreamController2 listener) throws ContextException {
        // Same validation and service lookup as playMedia, but for the Pause action. Pause errors
        // are reported as PAUSE_ERROR.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");
        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (avTransport.getAction("Pause") == null) {
                Logger.info(device.getDeviceName() + ": Pause action is not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.PAUSE_ERROR);
                }
            } else {
                Pause pauseAction = new Pause(avTransport) {
                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": pause succeed");
                        if (listener != null) {
                            // The second argument passed with the pause notification is always
                            // null here.
                            listener.onPlaybackPaused(listener, null);
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {
                        Logger.warn(device.getDeviceName() + ": Pause failed: " + exception);
                        // The response can be null when the failure did not come with a UPnP
                        // response, so the status code is logged only when it is present.
                        if (response != null) {
                            Logger.info("status code is " + response.getStatusCode());
                        }
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.PAUSE_ERROR);
                        }
                    }
                };
                cp.execute(pauseAction);
            }
        }
    }

    /**
     * Stops playback on given {@code device}. Notifies appropriate callback methods of the
     * given {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     * @param notify   whether the listener is told about the outcome
     */
    public void stopMedia(Device device, final StreamController2 listener, boolean notify) {
        // Passes no completion callback, so only the listener, and only when notify is true,
        // learns of the outcome.
        stopPlayback(device, listener, notify, null);
    }

    /**
     * Shared by stopMedia and shareMedia. notify decides whether the listener hears about the Stop
     * outcome. callback, when non-null, runs after Stop succeeds and also after it fails, which is
     * how shareMedia chains its next step. When no service or Stop action is found, callback is
     * never run.
     */
    private void stopPlayback(Device device, final StreamController2 listener, final boolean notify,
                              final ActionCallback callback) {
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        try {
            cp = CodecHolder.getInstance().createPlayer().getControlPoint();
        } catch (ContextException e) {
            // This error is sent even when notify is false, because a missing control point stops
            // the whole operation before any action exists.
            listener.onPlaybackError(listener, ReceiverError.STOP_ERROR);
            return;
        }

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            UDAServiceType avtSt = new UDAServiceType("AVTransport");
            avTransport = dlnaDevice.findService(avtSt);
        }

        if (avTransport == null) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            // A missing AVTransport service is only logged: the listener is not told, and callback
            // is not run.
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (avTransport.getAction("Stop") == null) {
                Logger.error(device.getDeviceName() + ": Stop action not present");
                // With notify false, a missing Stop action is only logged.
                if (notify) {
                    listener.onPlaybackError(listener, ReceiverError.STOP_ERROR);
                }
            } else {
                Stop stopAction = new Stop(avTransport) {
                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": Stop succeed");
                        // The listener is told before callback runs, so a stop notification
                        // precedes the URI change that shareMedia sends next.
                        if (notify) {
                            listener.onPlaybackStopped(listener, null);
                        }
                        if (callback != null) {
                            callback.onActionCompleted();
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {

                        Logger.debug(device.getDeviceName() + ": Stop failed:" + exception);

                        if (response == null) {
                            Logger.debug("Response null");
                        }

                        if (paramActionInvocation == null) {
                            Logger.debug("Invocation null");
                        }

                        if (paramActionInvocation != null) {
                            // Logs the error code carried by the invocation's failure.
                            Logger.debug("Invocation status code " + paramActionInvocation.getFailure().getErrorCode());
                        }

                        if (response != null) {
                            Logger.debug("Status code is " + response.getStatusCode());
                        }

                        if (notify) {
                            listener.onPlaybackError(listener, ReceiverError.STOP_ERROR);
                        }

                        // The completion callback runs after a failed Stop too, so shareMedia
                        // still goes on to send the new URI.
                        if (callback != null) {
                            callback.onActionCompleted();
                        }
                    }
                };
                cp.execute(stopAction);
            }
        }
    }

    /**
     * Tries to skip to specific position during playback with given {@code time} parameter on the
     * given {@code device}. Notifies appropriate callback methods of the given
     * {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param time     Time when we want to skip
     * @param listener listener notified of the result. Must not be null.
     */
    public void seekTo(Device device, final long time,
                       final StreamController2 listener) throws ContextException {
        // time is in milliseconds and must not be negative. As elsewhere, invalid arguments are
        // thrown as an unchecked exception instead of being reported through the listener.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA || time < 0) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtST = new UDAServiceType("AVTransport");
        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtSId = new ServiceType("schemas-upnp-org", "AVTransport", 2);
            avTransport = dlnaDevice.findService(avtSId);
        }
        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtST);
        }
        if (avTransport == null) {
            ServiceType avtSId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtSId);
        }
        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (avTransport.getAction("Seek") == null) {
                Logger.error(device.getDeviceName() + ": Seek action not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.SEEK_ERROR);
                }
            } else {
                // Converts milliseconds into whole hours, minutes and seconds. Example: 3,725,000
                // ms is 3725 s, giving hour 1, min 2, sec 5 and the text "01:02:05". Sub-second
                // parts are dropped, so 1,999 ms becomes "00:00:01". An hour value of 100 or more
                // prints with all its digits.
                long hour = time / 1000 / 3600;
                long min = time / 1000 % 3600 / 60;
                long sec = time / 1000 % 60;

                final String timeText = String.format("%02d", hour) + ":" + String.format("%02d", min) + ":"
                        + String.format("%02d", sec);
                // REL_TIME seeks to a time measured from the start of the current track.
                Seek seekAction = new Seek(avTransport, SeekMode.REL_TIME, timeText) {

                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": Seek time:" + timeText);
                        if (listener != null) {
                            // Reports the requested time, not a position read back from the
                            // renderer.
                            listener.onPositionChanged(time);
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {
                        Logger.debug(device.getDeviceName() + ": Seek failed: " + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.SEEK_ERROR);
                        }
                    }
                };
                cp.execute(seekAction);
            }
        }
    }

    /**
     * Changes volume of playback on given {@code device}. Notifies appropriate callback methods
     * of the given {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param volume   new volume level, not negative
     * @param listener listener notified of the result. Must not be null.
     */
    public void setVolume(Device device, final int volume, final StreamController2 listener)
            throws ContextException {

        // Only negative volumes are rejected here. Larger values go to the renderer unchanged, and
        // it decides whether SetVolume succeeds.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA || volume < 0) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service renderingControl = null;

        // RenderingControl is looked up with the same three-step fallback used for AVTransport.
        UDAServiceType vstserviceType = new UDAServiceType("RenderingControl");

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl", 2);
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            renderingControl = dlnaDevice.findService(vstserviceType);
        }

        if (renderingControl == null) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl");
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
            // No RenderingControl service means a silent return with no listener callback.
            return;
        } else {

            if (renderingControl.getAction("SetVolume") == null) {
                Logger.info(device.getDeviceName() + ": Set volume not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.SET_VOLUME_ERROR);
                }
            } else {
                SetVolume volumeAction = new SetVolume(renderingControl, volume) {

                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        super.success(paramActionInvocation);
                        Logger.debug(device.getDeviceName() + ": Set volume to " + volume);
                        if (listener != null) {
                            // Reports the value that was requested, once the renderer has accepted
                            // it.
                            listener.onVolumeChanged(volume);
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse response, String exception) {
                        Logger.info(device.getDeviceName() + ": Set volume failed:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.SET_VOLUME_ERROR);
                        }
                    }
                };

                cp.execute(volumeAction);
            }
        }
    }

    /**
     * Gets mute flag of playback on given {@code device}. Notifies appropriate callback methods
     * of the given {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     */
    public void getMute(Device device, final StreamController2 listener)
            throws ContextException {
        // Reads the mute flag through RenderingControl GetMute. The result goes to onMuteChanged,
        // and errors are reported as MUTE_ERROR.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service renderingControl = null;

        UDAServiceType vstserviceType = new UDAServiceType("RenderingControl");
        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl", 2);
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            renderingControl = dlnaDevice.findService(vstserviceType);
        }

        if (renderingControl == null) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl");
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (renderingControl.getAction("GetMute") == null) {
                Logger.debug(device.getDeviceName() + ": Get mute not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.MUTE_ERROR);
                }
            } else {
                GetMute muteAction = new GetMute(renderingControl) {
                    @Override
                    public void received(ActionInvocation paramActionInvocation, boolean currentMute) {
                        if (listener != null) {
                            listener.onMuteChanged(currentMute);
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramActionException, String exception) {
                        Logger.debug(device.getDeviceName() + ": Get mute failed:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.MUTE_ERROR);
                        }
                    }
                };

                cp.execute(muteAction);
            }
        }
    }

    /**
     * Gets current volume of playback on given {@code device}. Notifies appropriate callback
     * methods of the given {@link StreamController2}.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     */
    public void getVolume(Device device, final StreamController2 listener)
            throws ContextException {
        // Reads the current volume through RenderingControl GetVolume. The value goes to
        // onVolumeChanged, and errors are reported as GET_VOLUME_ERROR.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service renderingControl = null;

        UDAServiceType vstserviceType = new UDAServiceType("RenderingControl");

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl", 2);
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            renderingControl = dlnaDevice.findService(vstserviceType);
        }

        if (renderingControl == null) {
            ServiceType vstServiceId = new ServiceType("schemas-upnp-org",
                    "RenderingControl");
            renderingControl = dlnaDevice.findService(vstServiceId);
        }

        if (renderingControl == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {

            if (renderingControl.getAction("GetVolume") == null) {
                Logger.debug(device.getDeviceName() + ": get volume action is not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.GET_VOLUME_ERROR);
                }
            } else {
                GetVolume volumeAction = new GetVolume(renderingControl) {
                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramActionException, String exception) {
                        Logger.info(device.getDeviceName() + ": GetVolume failed:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.GET_VOLUME_ERROR);
                        }
                    }

                    @Override
                    public void received(ActionInvocation paramActionInvocation, int currentVolume) {
                        Logger.debug(device.getDeviceName() + ": Current volume:" + currentVolume);
                        if (listener != null) {
                            listener.onVolumeChanged(currentVolume);
                        }
                    }
                };

                cp.execute(volumeAction);
            }
        }
    }

    /**
     * Obtains {@link Device} current position. Notifies the given {@link StreamController2}
     * respectively.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     */
    public void getPositionInfo(Device device, final StreamController2 listener)
            throws ContextException {
        // Reads the playback position and track duration through AVTransport GetPositionInfo and
        // reports both in milliseconds.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");

        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            Logger.debug("this is a version2 device");
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport",
                    2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtSId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtSId);
        }

        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {

            if (avTransport.getAction("GetPositionInfo") == null) {
                Logger.info(device.getDeviceName() + ": get reltime not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.GET_POSITION_ERROR);
                }
            } else {
                // success is overridden without calling super. On success, the values reported
                // come from reading the raw output arguments in that method rather than from a
                // parsed PositionInfo.
                GetPositionInfo positionAction = new GetPositionInfo(avTransport) {
                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramActionException, String exception) {
                        Logger.debug(device.getDeviceName() + ": get real time error:" + exception);
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.GET_POSITION_ERROR);
                        }
                    }

                    @Override
                    public void received(ActionInvocation paramActionInvocation, PositionInfo positionInfo) {
                        Logger.debug("received position info" + (positionInfo == null ? "" : positionInfo.getRelTime()));
                        if (positionInfo != null) {
                            String duration = positionInfo.getTrackDuration();
                            Logger.debug(device.getDeviceName() + ": Reltime is" + positionInfo.getRelTime() + ",duration is:" + duration);
                            if (listener != null) {
                                // Both strings go through parseTimeToMillis. A value it cannot
                                // read, such as one without three colon-separated parts, is
                                // reported as 0.
                                listener.onPositionChanged(parseTimeToMillis(positionInfo
                                        .getRelTime()));
                                listener.onDurationChanged(parseTimeToMillis(duration));
                            }
                        }
                    }

                    @Override
                    public void success(ActionInvocation paramActionInvocation) {
                        Logger.debug("success called in get position info");
                        // Output arguments are looked up by name in the invocation's output map,
                        // and their values are cast to String.
                        String duration = (String) ((ActionArgumentValue) paramActionInvocation.getOutputMap().get("TrackDuration")).getValue();
                        String reltime = (String) ((ActionArgumentValue) paramActionInvocation.getOutputMap().get("RelTime")).getValue();
                        Logger.debug("new func" + device.getDeviceName() + ": Reltime is" + reltime + ",duration is:" + duration);
                        if (listener != null) {
                            // Example: a RelTime of "0:01:30" becomes 90,000 ms and a
                            // TrackDuration of "0:04:00" becomes 240,000 ms.
                            listener.onPositionChanged(parseTimeToMillis(reltime));
                            listener.onDurationChanged(parseTimeToMillis(duration));
                        }
                    }
                };
                cp.execute(positionAction);
            }
        }
    }

    /**
     * Obtains {@link Device} transport (player) status. Notifies the given
     * {@link StreamController2} respectively.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the result. Must not be null.
     */
    public void getTransportStatus(final Device device, final StreamController2 listener)
            throws ContextException {
        // Maps the renderer's transport state to a PlaybackState and also detects the end of
        // playback. It counts STOPPED reports per listener ID in stopCounts, and once enough have
        // accumulated it calls onPlaybackFinished.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");
        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport",
                    2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtId);

        }

        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {
            if (avTransport.getAction("GetTransportInfo") == null) {
                Logger.debug(device.getDeviceName() + ": GetStatus not present");
                if (listener != null) {
                    listener.onPlaybackError(listener, ReceiverError.GET_STATUS_ERROR);
                }
            } else {

                GetTransportInfo secondStep = new GetTransportInfo(avTransport) {

                    @Override
                    public void received(ActionInvocation paramActionInvocation, TransportInfo transportInfo) {
                        Logger.debug("1 " + device.getDeviceName() + ": get transport info: "
                                + transportInfo.getCurrentTransportState().getValue());
                        if (listener != null) {

                            // The listener's ID is the key into stopCounts, so each listener keeps
                            // its own count.
                            int id = listener.getID();
                            switch (transportInfo.getCurrentTransportState()) {

                                // The renderer's TRANSITIONING state is reported as BUFFERING.
                                case TRANSITIONING:
                                    listener.onStatusChanged(PlaybackState.BUFFERING);
                                    break;

                                case PLAYING:
                                    listener.onStatusChanged(PlaybackState.PLAYING);
                                    retryLock.lock();
                                    try {
                                        // Seeing PLAYING clears this listener's count, so STOPPED
                                        // reports must start accumulating again from zero.
                                        stopCounts.remove(id);
                                    } finally {
                                        retryLock.unlock();
                                    }
                                    break;

                                // Only PLAYING resets the count. PAUSED_PLAYBACK, TRANSITIONING
                                // and other states leave it unchanged.
                                case PAUSED_PLAYBACK:
                                    listener.onStatusChanged(PlaybackState.PAUSED);
                                    break;

                                case STOPPED:
                                    listener.onStatusChanged(PlaybackState.STOPPED);
                                    // Five consecutive STOPPED reports mean the playback has finished
                                    boolean finished;
                                    retryLock.lock();
                                    try {
                                        // Trace for one listener after PLAYING: the first five
                                        // STOPPED reports store counts 1 to 5. The sixth report
                                        // finds 5, which is at least 5, so it removes the entry
                                        // and sets finished. A seventh STOPPED report starts again
                                        // at 1.
                                        finished = stopCounts.containsKey(id) && stopCounts.get(id) >= 5;
                                        if (finished) {
                                            stopCounts.remove(id);
                                        } else {
                                            int count = 0;
                                            if (stopCounts.containsKey(id)) {
                                                count = stopCounts.get(id);
                                            }
                                            stopCounts.put(id, ++count);
                                        }
                                    } finally {
                                        retryLock.unlock();
                                    }
                                    // onPlaybackFinished is called after the lock is released, so
                                    // listener code never runs while retryLock is held.
                                    if (finished) {
                                        listener.onPlaybackFinished(listener, null);
                                    }
                                    break;

                                default:
                                    // Any other state, such as NO_MEDIA_PRESENT, is reported as
                                    // ERROR.
                                    listener.onStatusChanged(PlaybackState.ERROR);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramActionException, String exception) {
                        Logger.debug(device.getDeviceName() + ": GetStatus Error:" + exception);
                        // A failed GetTransportInfo is reported as GET_STATUS_ERROR, and this
                        // listener's count is left unchanged.
                        if (listener != null) {
                            listener.onPlaybackError(listener, ReceiverError.GET_STATUS_ERROR);
                        }
                    }

                };

                cp.execute(secondStep);
            }
        }
    }

    /**
     * Obtains {@link Device} transport (player) status.
     * Notifies the given {@link PlaybackListener2} respectively.
     *
     * @param device   {@link Device} object
     * @param listener listener notified of the status. Can not be null.
     */
    public void queryTransportStatus(final Device device, final PlaybackListener2 listener)
            throws ContextException {
        // Reports transport state to a PlaybackListener2. It does not count STOPPED reports or
        // detect when playback has finished. A missing action or a failed request is only logged.
        // startPlaybackAt uses it for polling.
        if (device == null || listener == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        final ControlPoint cp;

        cp = CodecHolder.getInstance().createPlayer().getControlPoint();

        org.jupnp.model.meta.Device<?, ?, ?> dlnaDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();
        Service avTransport = null;

        UDAServiceType avtServiceType = new UDAServiceType("AVTransport");
        if (((DlnaDevice) ((ManagedDevice) device).getDevice()).getVersion() == DlnaDevice.Version.VERSION2) {
            ServiceType avtServiceId = new ServiceType("schemas-upnp-org", "AVTransport",
                    2);
            avTransport = dlnaDevice.findService(avtServiceId);
        }

        if (avTransport == null) {
            avTransport = dlnaDevice.findService(avtServiceType);
        }

        if (avTransport == null) {
            ServiceType avtId = new ServiceType("schemas-upnp-org", "AVTransport");
            avTransport = dlnaDevice.findService(avtId);

        }

        if (avTransport == null) {
            Logger.debug(device.getDeviceName() + ": service is null");
        } else {

            if (avTransport.getAction("GetTransportInfo") == null) {
                Logger.debug(device.getDeviceName() + ": GetStatus not present");
            } else {

                GetTransportInfo secondStep = new GetTransportInfo(avTransport) {

                    @Override
                    public void received(ActionInvocation paramActionInvocation, TransportInfo transportInfo) {
                        Logger.debug("2 " + device.getDeviceName() + ": get transport info: " + transportInfo.getCurrentTransportState().getValue());
                        if (listener != null) {
                            // The state is mapped the same way as in getTransportStatus, but
                            // without touching stopCounts.
                            switch (transportInfo.getCurrentTransportState()) {

                                case TRANSITIONING:
                                    listener.onStatusChanged(PlaybackState.BUFFERING);
                                    break;

                                case PLAYING:
                                    listener.onStatusChanged(PlaybackState.PLAYING);
                                    break;

                                case PAUSED_PLAYBACK:
                                    listener.onStatusChanged(PlaybackState.PAUSED);
                                    break;

                                case STOPPED:
                                    listener.onStatusChanged(PlaybackState.STOPPED);
                                    break;

                                default:
                                    listener.onStatusChanged(PlaybackState.ERROR);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramActionException, String exception) {
                        // Failures are only logged, since PlaybackListener2 is given no error
                        // callback here.
                        Logger.debug(device.getDeviceName() + ": GetStatus Error:" + exception);
                    }
                };

                cp.execute(secondStep);
            }
        }
    }

    /**
     * Checks that {@link MediaInfo} mediaFile is playable on given {@link Device}.
     *
     * @param mediaFile {@link MediaInfo} object
     * @param device    {@link Device} object
     * @return {@code true} if mediaFile can be played on the target device. Otherwise {@code
     * false}.
     */
    public boolean isFormatSupported(MediaInfo mediaFile, Device device) {
        // Compares the media against the renderer's ProtocolInfos list. Local media is matched by
        // file extension, then by full MIME type, then by a per-type fallback. Remote media is
        // matched by MIME subtype, then by corrected subtype, then by a fallback. The comparison
        // is a substring match, after lower-casing, against each entry's content format and
        // additional info.
        if (device == null || mediaFile == null || device.getType() != DeviceType.DLNA) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        boolean supported = false;
        // The device must be a ManagedDevice wrapping a DlnaDevice, as in the other methods.
        ProtocolInfos protocolInfo = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getProtocolInfo();

        // A renderer with no protocol list is treated as accepting everything.
        if (protocolInfo == null) {
            Logger.debug(device.getDeviceName()
                    + ": check support, protocolInfo is null, try to play everything");
            return true;
        }

        if (mediaFile.getSourceType() == SourceType.LOCAL) {
            Logger.debug(device.getDeviceName() + ": URI:" + mediaFile.getUri());
            String extension = null;
            String uri = mediaFile.getUri();
            // The extension is the text after the last dot anywhere in the URI. "/music/track.MP3"
            // gives "MP3". "/music/v1.2/track" gives "2/track", because the split does not stop at
            // path separators.
            if (uri != null && uri.contains(".")) {
                String[] segments = uri.split("\\.");
                extension = segments[segments.length - 1];
            }

            if (extension == null) {
                // A URI without any dot skips all matching and is reported as supported.
                return true;
            }
            Logger.debug(device.getDeviceName() + ": extension:" + extension);
            // break localCheck leaves the whole switch at the first match. The plain breaks in the
            // fallback loops leave only that loop.
            localCheck:
            switch (mediaFile.getMediaType()) {
                case AUDIO:
                    int i;

                    for (i = 0; i < protocolInfo.size(); i++) {
                        // The "audio" filter on contentFormat is case-sensitive, while the
                        // extension comparison is not. Example: an entry "audio/mpeg" does not
                        // contain "mp3", so an mp3 file only matches in the MIME pass or the
                        // fallback below.
                        if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                            // audio format and either mime type or extension match
                            if (protocolInfo.get(i).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // Second pass: compares the media's full MIME type, such as "audio/mpeg",
                    // against each audio entry.
                    for (i = 0; i < protocolInfo.size(); i++) {
                        if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                            // audio format and either mime type or extension match
                            if (protocolInfo.get(i).getContentFormat().toLowerCase().contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // An mp3 extension falls back to any audio entry that mentions "mpeg" in its
                    // content format or additional info.
                    if (extension.toLowerCase().contains("mp3")) {
                        for (i = 0; i < protocolInfo.size(); i++) {
                            if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                                // audio format
                                if (protocolInfo.get(i).getContentFormat().toLowerCase().contains("mpeg".toLowerCase())) {
                                    supported = true;
                                    break;
                                } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains("mpeg".toLowerCase())) {
                                    supported = true;
                                    break;
                                }
                            }
                        }
                    }

                    // If none of the three audio passes matched, supported stays false.
                    break;

                case IMAGE:
                    int j;
                    // Image
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("image")) {
                            // image format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // compact mime type compare
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("image")) {
                            // image format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // A jpg extension falls back to any image entry that mentions "jpeg".
                    if (extension.toLowerCase().contains("jpg")) {
                        for (j = 0; j < protocolInfo.size(); j++) {
                            if (protocolInfo.get(j).getContentFormat().contains("image")) {
                                // image format
                                if (protocolInfo.get(j).getContentFormat().toLowerCase().contains("jpeg".toLowerCase())) {
                                    supported = true;
                                    break;
                                } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains("jpeg".toLowerCase())) {
                                    supported = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;
                case VIDEO:
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("video")) {
                            // video format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // compact mime type compare
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("video")) {
                            // video format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase()
                                    .contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo()
                                    .toLowerCase()
                                    .contains(mediaFile.getMimeType().toLowerCase())) {
                                supported = true;
                                break localCheck;
                            }
                        }
                    }

                    // Local video with an extension containing mkv or mp4 is reported as supported
                    // even when no protocol entry matched. Other extensions stay false.
                    if (extension.toLowerCase().contains("mkv")) {
                        supported = true;
                    } else if (extension.toLowerCase().contains("mp4")) {
                        supported = true;
                    }
                    break;
                default:
                    // Media types other than audio, image and video leave supported false.
                    break;
            }
        } else {
            Logger.debug(device.getDeviceName() + ": URI:" + mediaFile.getUri());

            // For remote media the file name is not used. Instead the subtype after the last slash
            // is taken from both the original MIME type and the one corrected by MimeUtils:
            // "video/x-matroska" gives "x-matroska".
            String mime = mediaFile.getMimeType();
            String corrected = MimeUtils.correctMimeType(mime);

            String extension = null;
            String extension2 = null;
            if (mime.contains("/")) {
                String[] segments = mime.split("/");
                extension = segments[segments.length - 1];
            }

            if (corrected.contains("/")) {
                String[] segments = corrected.split("/");
                extension2 = segments[segments.length - 1];
            }

            if (extension == null || extension2 == null) {
                // If either MIME type lacks a slash, matching is skipped and the media is reported
                // as supported.
                return true;
            }
            Logger.debug(device.getDeviceName() + ": mime:" + extension + ", corrected mime:"
                    + extension2);
            remoteCheck:
            switch (mediaFile.getMediaType()) {
                case AUDIO:
                    int i;

                    for (i = 0; i < protocolInfo.size(); i++) {
                        if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                            // audio format and either mime type or extension match
                            if (protocolInfo.get(i).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    // Second pass, using the corrected subtype, so a renderer that lists only the
                    // corrected form still matches.
                    for (i = 0; i < protocolInfo.size(); i++) {
                        if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                            // audio format and either mime type or extension match
                            if (protocolInfo.get(i).getContentFormat().toLowerCase().contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    if (extension.toLowerCase().contains("mp3")) {
                        for (i = 0; i < protocolInfo.size(); i++) {
                            if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                                // audio format
                                if (protocolInfo.get(i).getContentFormat().toLowerCase().contains("mpeg".toLowerCase())) {
                                    supported = true;
                                    break remoteCheck;
                                } else if (protocolInfo.get(i).getAdditionalInfo().toLowerCase().contains("mpeg".toLowerCase())) {
                                    supported = true;
                                    break remoteCheck;
                                }
                            }
                        }
                        // Reached only when no mpeg entry was found, so the mp4 check below does
                        // not apply to mp3 media.
                        extension = "mpeg";
                    }

                    // Remote audio whose subtype contains mp4, such as "audio/mp4", is reported as
                    // supported even when no protocol entry matched.
                    if (extension.toLowerCase().contains("mp4")) {
                        supported = true;
                    }

                    break;

                case IMAGE:
                    int j;
                    // Image
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("image")) {
                            // image format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    // compact mime type compare
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("image")) {
                            // image format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    // A subtype containing jpg, as in "image/jpg", falls back to any image entry
                    // that mentions "jpeg".
                    if (extension.toLowerCase().contains("jpg")) {
                        for (j = 0; j < protocolInfo.size(); j++) {
                            if (protocolInfo.get(j).getContentFormat().contains("image")) {
                                // image format
                                if (protocolInfo.get(j).getContentFormat().toLowerCase().contains("jpeg".toLowerCase())) {
                                    supported = true;
                                    // This plain break leaves only the loop. The switch then ends
                                    // at the break after it.
                                    break;
                                } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains("jpeg".toLowerCase())) {
                                    supported = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;
                case VIDEO:
                    // For remote video the two passes below can only end the switch early, because
                    // the branches after them set the same result.
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("video")) {
                            // video format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo().toLowerCase().contains(extension.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    // compact mime type compare
                    for (j = 0; j < protocolInfo.size(); j++) {
                        if (protocolInfo.get(j).getContentFormat().contains("video")) {
                            // video format
                            if (protocolInfo.get(j).getContentFormat().toLowerCase()
                                    .contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            } else if (protocolInfo.get(j).getAdditionalInfo()
                                    .toLowerCase()
                                    .contains(extension2.toLowerCase())) {
                                supported = true;
                                break remoteCheck;
                            }
                        }
                    }

                    // Remote video is reported as supported in every case
                    if (extension.toLowerCase().contains("mkv") || extension.toLowerCase().contains("divx") || extension.toLowerCase().contains("x-matroska")) {
                        supported = true;
                    } else if (extension.toLowerCase().contains("mp4")) {
                        supported = true;
                    } else {
                        supported = true;
                    }
                    break;
                default:
                    break;
            }
        }

        return supported;
    }

    /**
     * Completion hook that stopPlayback calls after a Stop succeeds or fails, letting shareMedia
     * run the next step only once the Stop has been answered.
     */
    interface ActionCallback {
        void onActionCompleted();
    }


    /**
     * Builds the metadata that is sent along with the SetAVTransportURI action.
     *
     * @param media {@link MediaInfo} object
     * @return String representation of {@link MediaInfo} metadata.
     */
    String buildMetadata(MediaInfo media) throws ContextException {

        // Builds a DIDL-Lite XML description for SetAVTransportURI: a MusicTrack, ImageItem or
        // VideoItem with one resource pointing at the media server URL. If serialization fails the
        // result is an empty string. Other media types throw an unchecked exception.
        if (media == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        String metadata = "";
        String id = String.valueOf(media.getId());
        String title = media.getTitle();
        long size = media.getSize();
        String mimeType = media.getMimeType();
        // The corrected MIME type is used for the resource and its protocol info. It must contain
        // '/', because each case splits it at the first slash into type and subtype.
        mimeType = MimeUtils.correctMimeType(mimeType);
        long duration = 0;
        switch (media.getMediaType()) {
            case AUDIO:
                AudioMedia audioInfo = (AudioMedia) media.getMedia();
                // Duration arrives in milliseconds and is truncated to whole seconds.
                duration = audioInfo.getDuration() / 1000;
                String artist = audioInfo.getArtist();
                String album = audioInfo.getAlbum();

                Logger.debug("mime type:" + mimeType);

                Res audioResource = new Res(new MimeType(
                        mimeType.substring(0, mimeType.indexOf('/')),
                        mimeType.substring(mimeType.indexOf('/') + 1)), Long.valueOf(size), MediaServer.getInstance().getMediaUrl(media));

                // The duration is written without zero padding. Example: 3725 s gives "1:2:5",
                // unlike the zero-padded "01:02:05" that seekTo sends.
                String hour = String.valueOf(duration / 3600);
                String min = String.valueOf(duration % 3600 / 60);
                String sec = String.valueOf(duration % 60);
                audioResource.setDuration(hour + ":" + min + ":" + sec);

                // Protocol info for the resource comes from ProtocolInfoRegistry, keyed by the
                // corrected MIME type.
                audioResource.setProtocolInfo(ProtocolInfoRegistry.getProtocolInfo(mimeType));

                String art = null;
                // Local media uses a thumbnail path under its own media server URL. Remote media
                // uses its artwork URI, and when that is null the track is built without a
                // thumbnail.
                if (media.getSourceType() == SourceType.LOCAL) {
                    art = MediaServer.getInstance().getMediaUrl(media) + "/thumbnail";
                } else {
                    art = media.getArtworkUri();
                }
                MusicTrack audioItem = null;
                if (art != null) {

                    // A second resource carrying the artwork URL, tagged with the registry's
                    // thumbnail profile.
                    Res audioResourceThumb = new Res();
                    audioResourceThumb.setProtocolInfo(ProtocolInfoRegistry.thumbnailProfile);
                    audioResourceThumb.setValue(art);

                    // The arguments are the item ID, the parent ID "audio", title, creator, album,
                    // the artist with the role Performer, and the main and thumbnail resources.
                    audioItem = new MusicTrack(id, "audio",
                            title, artist, album,
                            new PersonWithRole(artist, "Performer"), audioResource, audioResourceThumb);

                    // The same art URI is also attached as album art and as an icon. A URI that
                    // cannot be parsed is logged.
                    DIDLObject.Property.UPNP.ALBUM_ART_URI artProp = null;
                    try {
                        artProp = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(art));
                    } catch (URISyntaxException e1) {
                        Logger.error("Error: " + e1.getMessage());
                    }

                    DIDLObject.Property.UPNP.ICON iconProp = null;
                    try {
                        iconProp = new DIDLObject.Property.UPNP.ICON(new URI(art));
                    } catch (URISyntaxException e1) {
                        Logger.error("Error: " + e1.getMessage());
                    }

                    audioItem.addProperty(artProp);
                    audioItem.addProperty(iconProp);
                } else {
                    audioItem = new MusicTrack(id, "audio",
                            title, artist, album,
                            new PersonWithRole(artist, "Performer"), audioResource);
                }
                // generate is called twice, once for the log line and once for the returned value.
                // The XML is built from the same DIDLContent both times.
                DIDLParser serializer = new DIDLParser();
                DIDLContent data = new DIDLContent();
                data.addItem(audioItem);
                try {
                    Logger.debug("Music metadata: " + serializer.generate(data));
                    metadata = serializer.generate(data);
                } catch (Exception e) {
                    // metadata stays empty
                }
                break;
            case IMAGE:
                Res mediaResource = new Res(new MimeType(
                        mimeType.substring(0, mimeType.indexOf('/')),
                        mimeType.substring(mimeType.indexOf('/') + 1)), Long.valueOf(size), MediaServer.getInstance().getMediaUrl(media));

                mediaResource.setProtocolInfo(ProtocolInfoRegistry.getProtocolInfo(mimeType));

                // Image items use the parent ID "image" and a fixed creator string, and carry no
                // duration.
                ImageItem imageItem = new ImageItem(id, "image",
                        title, "AllConnect", mediaResource);

                // Replaces the default item class with the photo subclass in the generated
                // metadata.
                imageItem.setClazz(new DIDLObject.Class("object.item.imageItem.photo"));

                DIDLParser serializer2 = new DIDLParser();
                DIDLContent data2 = new DIDLContent();
                data2.addItem(imageItem);
                try {
                    Logger.debug("Image metadata: " + serializer2.generate(data2));
                    metadata = serializer2.generate(data2);
                } catch (Exception e) {
                    Logger.error("no photo metadata");
                }
                break;
            case VIDEO:
                VideoMedia videoInfo = (VideoMedia) media.getMedia();
                // Video duration is converted to seconds and formatted the same way as audio,
                // without zero padding.
                duration = videoInfo.getDuration() / 1000;

                Res vResource = new Res(new MimeType(
                        mimeType.substring(0, mimeType.indexOf('/')),
                        mimeType.substring(mimeType.indexOf('/') + 1)), Long.valueOf(size), MediaServer.getInstance().getMediaUrl(media));

                String h = String.valueOf(duration / 3600);
                String m = String.valueOf(duration % 3600 / 60);
                String s = String.valueOf(duration % 60);
                vResource.setDuration(h + ":" + m + ":" + s);

                vResource.setProtocolInfo(ProtocolInfoRegistry.getProtocolInfo(mimeType));

                // Video items use the parent ID "video", a fixed creator string and a single
                // resource with no thumbnail.
                VideoItem videoItem = new VideoItem(id, "video",
                        title, "AllConnect", vResource);
                DIDLParser serializer3 = new DIDLParser();
                DIDLContent data3 = new DIDLContent();
                data3.addItem(videoItem);
                try {
                    Logger.debug("Video metadata: " + serializer3.generate(data3));
                    metadata = serializer3.generate(data3);
                } catch (Exception e) {
                    // metadata stays empty
                }
                break;
            default:
                // Unlike the ContextException declared by the method, this is an unchecked
                // exception.
                throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Unknown media type");
        }

        return metadata;
    }

    /**
     * Method for converting string timestamps to millisecond values. Convert hours to milliseconds
     * + minutes to milliseconds + seconds.
     *
     * @param time Time as String
     * @return Long millisecond value
     */
    long parseTimeToMillis(String time) {
        // Returns 0 for null input, for any text that does not split into exactly three
        // colon-separated parts, and for parts that are not numbers.
        long millis = 0;
        if (time != null) {
            String[] timeSegments = time.split(":");
            // "NOT_IMPLEMENTED" or "5:30" does not give three parts and yields 0.
            if (timeSegments.length == 3) {
                try {
                    double hours = Double.parseDouble(timeSegments[0]);
                    double minutes = Double.parseDouble(timeSegments[1]);
                    double seconds = Double.parseDouble(timeSegments[2]);
                    // Each part is parsed as a double, so fractions work. "1:02:05.5" gives 3600 +
                    // 120 + 5.5 = 3725.5 s, which is 3,725,500 ms. The cast truncates any
                    // remaining fraction of a millisecond.
                    millis = (long) ((hours * 3600 + minutes * 60 + seconds) * 1000);
                } catch (NumberFormatException e) {
                    // unknown time format
                }
            }
        }
        return millis;
    }
}
