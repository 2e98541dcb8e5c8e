/*
 * Line-based TCP transport for the JSON command messages. connect opens the socket on the calling
 * thread and then starts two threads: one drains the message queue into the socket, and the other
 * reads lines and passes each one to the ConnectionCallback. sendMessage only adds to the queue,
 * so callers do not wait on the network, and messages queued before connect are written once the
 * writer thread starts. disconnect interrupts both threads and closes the streams and socket. The
 * reader thread also calls it when the server's stream ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class TcpSocketClient implements SocketClient {
    private static final String TAG = TcpSocketClient.class.getSimpleName();
    private Socket socket;
    /**
     * readerThread runs the SocketWriter and writerThread runs the SocketReader. disconnect
     * interrupts both, so the pairing does not change shutdown.
     */
    private Thread writerThread;
    private Thread readerThread;
    private InetAddress address;
    private int port;
    private PrintWriter writer;
    private BufferedReader reader;
    private ConnectionCallback listener;
    /**
     * The queue is unbounded, so put does not block waiting for space.
     */
    private BlockingDeque<String> messageQueue = new LinkedBlockingDeque<>();

    public TcpSocketClient(InetAddress address, int port, ConnectionCallback listener){
        this.listener = listener;
        this.address = address;
        this.port = port;
    }

    @Override
    public void connect(){
        try {
            // On failure only a log entry results. The listener is not notified, and no threads
            // are started.
            socket = new Socket(address, port);
            writer = new PrintWriter(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            readerThread = new Thread(new SocketWriter());
            writerThread = new Thread(new SocketReader());
            readerThread.start();
            writerThread.start();

            // The listener gets a volume of 1 before being told the connection is open, matching
            // WebSocketConnection.onOpen.
            listener.onVolumeChanged(1);
            listener.onConnected();
        } catch (BindException e){
            Logger.error("Error when binding socket", e);
        } catch (IOException e){
            Logger.error("IOException when creating socket and I/O streams", e);
        }
    }

    @Override
    public void disconnect() {
        Logger.debug("Disconnecting...");
        // The null checks let disconnect run before connect, and run again after the reader thread
        // has already called it.
        if(readerThread != null)
            readerThread.interrupt();
        if(writerThread != null)
            writerThread.interrupt();
        if(writer != null)
            writer.close();
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Logger.error("Exception when trying to close BufferedReader", e);
            }
        }
        if(socket != null){
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("Exception when tryin to close socket", e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Java's Socket.isConnected stays true once a connection was made, even after close, so
        // this does not turn false on disconnect.
        return socket == null ? false : socket.isConnected();
    }

    @Override
    public void sendMessage(String message) {
        try {
            Logger.debug("Adding message to queue");
            messageQueue.put(message);
        } catch (InterruptedException e) {
            Logger.error("Thread TID:" + Thread.currentThread().getId() + " interrupted, couldn't add message to queue");
        }
    }

    class SocketWriter implements Runnable {

        @Override
        public void run() {
            String msg;
            while(!Thread.interrupted() && socket.isConnected()) {
                try {
                    // Blocks until a message is queued. An interrupt from disconnect ends the wait
                    // and the loop.
                    msg = messageQueue.take();
                    if(writer != null && socket != null && socket.isConnected()) {
                        writer.println(msg);
                        writer.flush();
                        // Any message containing "exitApplication" closes the socket after it is
                        // sent. The reader then hits a closed stream and runs disconnect.
                        if(msg.contains("exitApplication")){
                            socket.close();
                        }
                        Logger.debug("Sent message: " + msg);
                    }
                } catch (InterruptedException | IOException e) {
                    break;
                }
            }
        }
    }

    class SocketReader implements Runnable {

        @Override
        public void run() {
            String msg;
            while(!Thread.interrupted() && socket.isConnected()) {
                try {
                    // Blocks until a full line arrives. Closing the reader or socket from
                    // disconnect unblocks it with an exception, which ends the loop.
                    msg = reader.readLine();
                    // null means the stream has ended, an empty line is treated the same way
                    if(msg != null && msg.length() != 0) {
                        listener.onMessage(msg);
                    } else {
                        Logger.info("Disconnected from server " + socket.getInetAddress() + ":" + socket.getPort());
                        break;
                    }
                } catch (SocketException e) {
                    Logger.error("Exception when trying to read socket", e);
                    break;
                } catch (IOException e) {
                    Logger.error("Exception when trying to read socket", e);
                    break;
                }
            }
            // Shutdown started by the server or by an error goes through disconnect, which stops
            // the writer thread too. The ConnectionCallback is not told about the disconnect.
            disconnect();

            Logger.info("Disconnected from server " + socket.getInetAddress() + ":" + socket.getPort());
        }
    }
}
