/*
 * Represents a UPnP-discovered cast receiver and owns its control socket. For ROKU devices,
 * connect opens a TCP socket at once; for other types, it opens a WebSocket after a 1000 ms Timer
 * delay, and the socket then calls back into this object. onConnected and onError report to the
 * MediaEventListener passed to connect about the Device set by setDevice. onVolumeChanged builds
 * the ProtocolHandler that later messages go to, so setDevice and connect must come before the
 * socket's callbacks.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CastDevice2 extends BaseDevice implements ConnectionCallback
{
    private final String TAG = getClass().getSimpleName();
    /**
     * The jupnp device; its hashCode serves as this object's hash and, as a string, as its ID.
     */
    private org.jupnp.model.meta.Device<?, ?, ?> key;
    private URL url;
    /**
     * Volatile because the Timer thread writes it while other threads read it through getSocket
     * and disconnect.
     */
    private volatile SocketClient socketClient;
    /**
     * The single pending WebSocket timer, guarded by this object's monitor; null when none is
     * pending.
     */
    private Timer connectTimer;
    private ProtocolHandler protocolHandler;
    private MediaEventListener listener;
    private Device device;

    public CastDevice2(org.jupnp.model.meta.Device<?, ?, ?> cling, URL url, DeviceType deviceType)
    {
        if (cling == null)
        {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        this.key = cling;
        this.url = url;
        this.deviceType = deviceType;
    }

    /**
     * Returns true only for FIRETV, ALLCONNECT_RECEIVER and ROKU; the device's getType must not be
     * null, since a switch on a null enum throws.
     */
    public static boolean isNonSocketType(Device device)
    {
        DeviceType type = device.getType();

        switch (type)
        {
            case FIRETV:
            case ALLCONNECT_RECEIVER:
            case ROKU:
                return true;
            default:
                return false;
        }
    }

    public URL getUrl()
    {
        return url;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;

        if (object == null)
        {
        }
        else if (object instanceof BaseDevice && ((BaseDevice) object).getDeviceType() != null)
        {
            // Equal only to another CastDevice2 of the same type whose ID matches, so two jupnp
            // devices with equal hash codes compare equal.
            if (object instanceof CastDevice2 && ((BaseDevice) object).getDeviceType().equals(this.deviceType))
            {
                CastDevice2 deviceB = (CastDevice2) object;
                isEqual = this.getID().equals(deviceB.getID());
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String getID()
    {
        return Integer.toString(key.hashCode());
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes()
    {
        Set<MediaType2> mediaTypeSet = new HashSet<MediaType2>();
        mediaTypeSet.add(MediaType2.VIDEO);
        mediaTypeSet.add(MediaType2.AUDIO);
        mediaTypeSet.add(MediaType2.IMAGE);
        return mediaTypeSet;
    }

    public void connect(MediaEventListener listener)
    {
        this.listener = listener;
        try
        {
            if (deviceType == DeviceType.ROKU)
            {
                // ROKU reconnects every time: a connected socket is closed and a new TCP socket is
                // opened synchronously on the calling thread.
                if (socketClient != null && socketClient.isConnected())
                {
                    socketClient.disconnect();
                }
                socketClient = new TcpSocketClient(InetAddress.getByName(url.getHost()), 54321, this);
                socketClient.connect();
            }
            else if (socketClient == null || !socketClient.isConnected())
            {
                // The WebSocket is created on a Timer thread after 1000 ms, so getSocket returns
                // the previous value until then. Each call replaces any pending Timer.
                final Timer timer = new Timer();
                synchronized (this)
                {
                    if (connectTimer != null)
                    {
                        connectTimer.cancel();
                    }
                    connectTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Under the lock, a task whose timer is no longer connectTimer has
                            // been replaced or cancelled and quits; timer.cancel() ends this
                            // Timer's thread once run returns.
                            synchronized (CastDevice2.this) {
                                timer.cancel();
                                if (connectTimer != timer) {
                                    return;
                                }
                                connectTimer = null;
                            }
                            try {
                                socketClient = new WebSocketConnection(InetAddress.getByName(url.getHost()), 8095, CastDevice2.this);
                                Logger.debug("Calling socket client connect");
                                socketClient.connect();
                            } catch (UnknownHostException e) {
                                Logger.error("Error: " + e.getMessage());
                            } catch (URISyntaxException e) {
                                Logger.error("Error: " + e.getMessage());
                            }
                        }
                    }, 1000);
                }

            }
        }
        catch (UnknownHostException e)
        {
            // Only the ROKU branch's host lookup reaches here; the stack trace is printed and no
            // listener is called.
            e.printStackTrace();
        }
    }

    public void disconnect()
    {
        // Cancelling the pending timer first keeps a still-scheduled WebSocket from being created.
        synchronized (this)
        {
            if (connectTimer != null)
            {
                connectTimer.cancel();
                connectTimer = null;
            }
        }
        if (socketClient != null && socketClient.isConnected())
        {
            socketClient.disconnect();
        }
    }

    public void setDevice(Device device)
    {
        this.device = device;
    }

    public SocketClient getSocket()
    {
        return socketClient;
    }

    public ProtocolHandler getProtocolHandler()
    {
        return protocolHandler;
    }

    @Override
    public void onMessage(String message)
    {
        Logger.debug("Message received: " + message);
        // protocolHandler stays null until onVolumeChanged(1) has run.
        protocolHandler.handleMessage(message);
    }

    @Override
    public void onConnected()
    {
        listener.onMediaCompleted(device);
    }

    @Override
    public void onError(int statusCode, String reason)
    {
        listener.onMediaProgress(device, 2);
    }

    @Override
    public void onVolumeChanged(int version)
    {
        // Version 1 is the only one handled: it builds a MediaCommandHandler on the current
        // socket, and any other value throws VERSION_NOT_IMPLEMENTED.
        switch (version)
        {
            case 1:
                protocolHandler = new MediaCommandHandler(socketClient);
                break;
            default:
                throw new ContextRuntimeException(ProtocolError.VERSION_NOT_IMPLEMENTED);
        }
    }
}
