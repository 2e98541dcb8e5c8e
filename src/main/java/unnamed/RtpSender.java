/*
 * Lazily created shared holder for RTP send state: a random SSRC, a sequence number starting at 1,
 * a bounded packet queue and a UDP socket. releaseInstance() stops the shared instance and drops
 * it, so the next getInstance() builds a fresh one.
 */
package unnamed;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.concurrent.ArrayBlockingQueue;

public class RtpSender {

    private static RtpSender instance;
    public static int frameRate = 48;
    private ArrayBlockingQueue<byte[]> packetQueue;
    static SecureRandom random = new SecureRandom();
    private int sequence;
    private long lastTimestamp;
    private int ssrc = random.nextInt();
    DeviceAddress listener;

    private final String TAG = getClass().getSimpleName();

    private int frameSize = 352;

    private int packetSizeBytes = (frameSize * 1) + 88200;

    private boolean initialized = false;
    private boolean running = false;

    private int mProgress = 0;

    private byte[] rtpHeader = new byte[12];

    private DatagramSocket socket;

    public RtpSender() {
        lastTimestamp = -1;
        sequence = 1;
        ssrc = random.nextInt();
        // Holds at most 1000 packets.
        packetQueue = new ArrayBlockingQueue<byte[]>(1000);

        try {
            // If the socket cannot be opened the error is only logged, and the object is still
            // marked initialized.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            Logger.error("Error: " + e.getMessage());
        }

        initialized = true;
    }

    public static RtpSender getInstance() {
        if (instance == null) {
            instance = new RtpSender();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public int getSequence() {
        return sequence;
    }

    public void setListener(DeviceAddress listener) {
        this.listener = listener;
    }

    public void init() {

    }

    /**
     * Afterwards the queue is null. clearQueue() checks for null, so it can still be called after
     * a stop.
     */
    private void stop() {
        packetQueue.clear();
        packetQueue = null;

        running = false;
        socket.close();
    }

    public void clearQueue() {
        if (packetQueue != null)
            packetQueue.clear();
    }

}
