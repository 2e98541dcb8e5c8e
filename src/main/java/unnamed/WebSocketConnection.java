/*
 * WebSocket transport for the JSON command messages, built on Java-WebSocket's WebSocketClient
 * with Draft_17; the inherited connect() fulfils SocketClient.connect. Connection state is the
 * volatile connected flag, set in onOpen and cleared in onClose and close. sendMessage sends only
 * while that flag is set, and hands each message to an AsyncTask so the send runs off the caller's
 * thread. mLock makes sends and close exclusive, so a message is not written while the socket is
 * being closed.
 */
package unnamed;

import android.os.AsyncTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;

public class WebSocketConnection extends WebSocketClient implements SocketClient {
    private final int maxRetries = 3;
    private final String TAG = getClass().getSimpleName();
    private volatile boolean connected = false;
    private ConnectionCallback listener;
    private final Object mLock = new Object();

    public WebSocketConnection(InetAddress address, int port, ConnectionCallback listener) throws URISyntaxException {
        super(new URI("ws://" + address.getHostAddress() + ":" + port), new Draft_17());
        this.listener = listener;

        if (getDraft() != null && (getDraft() instanceof Draft_17)) {
            Logger.debug("Draft_17, version 13");
        } else if (getDraft() != null && (getDraft() instanceof Draft_10)) {
            Logger.debug("Draft_10, version 8");
        } else {
            Logger.debug("Draft not 17 or 10");
        }
        Logger.debug("Connecting to: ws://" + address.getHostAddress() + ":" + port);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Logger.debug("Opened connection");
        connected = true;
        // As in TcpSocketClient.connect, the listener gets a volume of 1 before onConnected.
        listener.onVolumeChanged(1);
        listener.onConnected();
    }

    @Override
    public void onMessage(String s) {
        listener.onMessage(s);
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        Logger.debug("Connection closed, status code: " + i + " reason: " + s + (b ? "remote peer" : "us"));
        connected = false;
        // Every close, including one started locally through close(), reaches the listener as
        // onError with the close code and reason.
        listener.onError(i, s);
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged here. The listener learns of a lost connection only through
        // onClose.
        Logger.error("Error: " + e.getMessage());
    }

    @Override
    public void close(){
        Logger.debug("Closing connection");
        synchronized (mLock) {
            Logger.debug("Lock aquired, closing");
            connected = false;
            super.close();
        }
    }

    @Override
    public void sendMessage(String message) {
        Logger.debug("Sending message: " + message);
        // A message sent while not connected is dropped silently, unlike TcpSocketClient, which
        // queues it.
        if(isConnected()) {
            Logger.debug("Socket is connected, sending message");
            new SendMessageTask().execute(message);
        }
    }

    class SendMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... messages) {
            try {
                // The connection state is checked again under the lock, because it may have closed
                // between sendMessage and the moment the task runs.
                synchronized (mLock) {
                    if(isConnected()) {
                        send(messages[0]);
                    }
                }
            } catch (NotYetConnectedException e){
                Logger.error("Trying to send message before connected", e);
            }
            // The result is always true and is not used by sendMessage.
            return true;
        }
    }

    @Override
    public boolean isConnected(){
        return connected;
    }

    @Override
    public void disconnect(){
        // Goes through close(), so disconnecting also takes mLock and clears the connected flag.
        close();
    }
}
