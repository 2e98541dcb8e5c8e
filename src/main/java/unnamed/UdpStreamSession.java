/*
 * Sends queued, encoded audio frames to a remote receiver as RTP packets over UDP on a fixed 48 ms
 * schedule. Two threads listen on local control and timing ports, and the timing thread answers
 * timing requests with NTP timestamps. Handlers push frames through feedAudio into a queue bounded
 * at 1000, which blocks them when full. The constructor binds the sockets and starts both threads
 * and the scheduler. Nothing is sent until setRemoteAddress and then configure set the destination
 * and running. Every 126 packets a sync packet goes out and a progress counter rises. Playback
 * ends through the listener when progress reaches the duration or the queue runs dry near the end.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UdpStreamSession {
    private final String TAG = getClass().getSimpleName();
    /**
     * Read once, in init, as the scheduler period; changing it later does not affect a running
     * session.
     */
    public static int packetIntervalMs = 48;
    static SecureRandom random = new SecureRandom();
    private int controlPort;
    private int timingPort;
    private StreamController2 listener;
    private ControlThread controlThread;
    private TimingThread timingThread;
    private int clockRate;
    private int sampleRate;
    private int remotePort;
    private DatagramSocket controlSocket;
    private DatagramSocket timingSocket;
    private long nowMs;
    private int packetsDue;
    private int remainingFrames;
    private long nowSamples;
    DeviceAddress packetizer;
    private InetAddress remoteAddress;
    private ScheduledExecutorService scheduler;
    private byte[] data;
    private long mDuration;
    private byte[] controlBuffer = new byte[120];

    private byte[] timingBuffer = new byte[32];
    /**
     * Seconds between the NTP epoch (1900) and the Unix epoch (1970).
     */
    private long ntpEpochOffset = 2208988800L;
    private int frameSamples = 352;
    /**
     * The audio packet with sequence number n carries timestamp 88200 + 352 * n, so the first
     * packet (n = 1) gets 88552.
     */
    private int timestamp = 88200 + frameSamples * 1;
    private int sequenceNumber = 1;
    /**
     * Packet-slot count at the previous tick. The value -1 makes the next tick send a fixed burst
     * instead of catching up.
     */
    private long lastSampleTime = -1;

    private byte[] rtpHeader = new byte[12];
    /**
     * Random for each session and written into every RTP header.
     */
    private int ssrc = random.nextInt();

    private int mProgress = 0;
    private boolean running = false;

    /**
     * Moved back by the epoch offset, so that currentTimeMillis minus this value gives
     * milliseconds since the NTP epoch.
     */
    private long ntpStartMs = System.currentTimeMillis() - (ntpEpochOffset * 1000);

    private DatagramSocket sendSocket;
    private ArrayBlockingQueue<byte[]> audioQueue;

    public UdpStreamSession() {
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e) {
            Logger.error("Error: " + e.getMessage());
        }

        // With a bound of 1000 frames, feedAudio blocks on a full queue, which holds the handler
        // to the send rate.
        audioQueue = new ArrayBlockingQueue<>(1000);
        init();
    }

    public void setDuration(long duration) {
        // Stored in seconds, so 215000 ms becomes 215. It is compared with mProgress, which rises
        // about once per second of sent audio.
        mDuration = duration / 1000;
    }

    public void setListener(StreamController2 listener) {
        this.listener = listener;
    }

    private void openPorts() {
        // Control port
        controlPort = 34545;
        do {
            try {
                controlSocket = new DatagramSocket(controlPort);
            } catch (Exception e) {
                controlPort += 1;
            }

        } while (controlSocket == null && controlPort < 65000);
        // Timing port
        timingPort = controlPort + 1;
        do {
            try {
                timingSocket = new DatagramSocket(timingPort);
            } catch (Exception e) {
                timingPort += 1;
            }

        } while (timingSocket == null && timingPort < 65000);

        // Only a missing control socket aborts. The threads start after both searches, so they
        // find their sockets already set.
        if (controlSocket == null) {
            throw new IllegalStateException("Can't open ports");
        }
        controlThread = new ControlThread();
        controlThread.start();
        timingThread = new TimingThread();
        timingThread.start();
    }

    public int getProgress() {
        return mProgress;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    private static long readUnsignedInt(byte[] bytes, int off) {
        // The sum is an int, so a top byte of 0x80 or more gives a negative value that
        // sign-extends to long. readInt64 masks the low word for this reason, and its shift by 32
        // pushes the extension out of the high word.
        return ((bytes[off] & 0xFF) << 24) +
                ((bytes[off + 1] & 0xFF) << 16) +
                ((bytes[off + 2] & 0xFF) << 8) +
                ((bytes[off + 3] & 0xFF));
    }

    private static long readInt64(byte[] bytes, int off) {
        return readUnsignedInt(bytes, off) << 32 | (readUnsignedInt(bytes, off + 4) & 0xFFFFFFFFL);
    }

    private static void writeInt64(long input, byte[] bytes, int offset) {
        bytes[offset + 0] = (byte) (input >>> 56);
        bytes[offset + 1] = (byte) (input >>> 48);
        bytes[offset + 2] = (byte) (input >>> 40);
        bytes[offset + 3] = (byte) (input >>> 32);
        bytes[offset + 4] = (byte) (input >>> 24);
        bytes[offset + 5] = (byte) (input >>> 16);
        bytes[offset + 6] = (byte) (input >>> 8);
        bytes[offset + 7] = (byte) (input >>> 0);
    }

    private static void writeInt32(int input, byte[] bytes, int offset) {
        bytes[offset + 0] = (byte) ((input >> 24));
        bytes[offset + 1] = (byte) ((input >> 16));
        bytes[offset + 2] = (byte) ((input >> 8));
        bytes[offset + 3] = (byte) ((input >> 0));
    }

    // NTP timestamp: whole seconds and 32-bit fraction of a second
    private byte[] ntpTimestamp() {
        // Milliseconds since the NTP epoch, because ntpStartMs was moved back by the epoch offset.
        long realMs = System.currentTimeMillis() - ntpStartMs;
        Double realSec = Math.floor(realMs / 1000);
        Double remMs = realMs - (realSec * 1000);
        // Converts the leftover milliseconds to a 32-bit fraction. Each ms is 2^32 / 1000 ≈
        // 4294967.296 units, so 500 ms gives 2147483648.
        Double remSec = Math.floor(remMs * 4.294967296E06);

        // Casting to int keeps the low 32 bits, so values at or above 2^31 are still written with
        // their unsigned bit pattern.
        int high = (int) realSec.longValue();
        int low = (int) remSec.longValue();

        byte[] data = new byte[8];
        writeInt32(high, data, 0);
        writeInt32(low, data, 4);
        return data;
    }

    private void init() {
        if (sendSocket == null) {
            try {
                sendSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        openPorts();
        // Runs of one fixed-rate task never overlap, so the task's fields are touched by only one
        // pool thread at a time.
        scheduler = Executors.newScheduledThreadPool(7);
        scheduler.scheduleAtFixedRate(createPlaybackTask(), packetIntervalMs, packetIntervalMs, TimeUnit.MILLISECONDS);
    }

    public void configure(int remotePort, int sampleRate, int clockRate) {
        // A zero port or sample rate, or a port equal to the sample rate, is rejected before any
        // state changes.
        if (remotePort == 0 || sampleRate == 0) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        if (remotePort == sampleRate) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.remotePort = remotePort;
        this.sampleRate = sampleRate;
        this.clockRate = clockRate;

        // Built from whatever remoteAddress is set at this moment, so setRemoteAddress has to come
        // first. Setting running then lets the next tick start sending.
        packetizer = new DeviceAddress(this.remoteAddress, this.clockRate, this);
        running = true;
    }

    public void stop() {
        Logger.debug("UDP Session stopped");
        // The threads are interrupted before the sockets are closed, so a thread blocked in
        // receive gets an exception and then sees its interrupt.
        running = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (controlThread != null) {
            controlThread.requestStop();
        }
        if (timingThread != null) {
            timingThread.requestStop();
        }
        if (timingSocket != null) {
            timingSocket.close();
        }
        if (controlSocket != null) {
            controlSocket.close();
        }
        if (sendSocket != null) {
            sendSocket.close();
        }
        if (audioQueue != null) {
            audioQueue.clear();
        }
        // A null queue turns later feedAudio and clearQueue calls into no-ops and makes the
        // playback task skip its ticks.
        audioQueue = null;
    }

    public void setRemoteAddress(InetAddress remoteAddress) {
        if (remoteAddress == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.remoteAddress = remoteAddress;
    }

    public int getControlPort() {
        return this.controlPort;
    }

    public int getTimingPort() {
        return this.timingPort;
    }

    public void sendSyncPacket(int frame) throws IOException {
        byte[] header = new byte[20];
        header[0] = (byte) 0x80;
        header[1] = (byte) 0xD4;
        header[2] = (byte) 0x00;
        header[3] = 0x07;
        // For frame 126 this writes 44352 here and 132552 at offset 16, which is the timestamp
        // carried by the audio packet with sequence number 126.
        writeInt32(frameSamples * frame, header, 4);
        System.arraycopy(ntpTimestamp(), 0, header, 8, 8);
        writeInt32((frameSamples * frame) + 88200, header, 16);
        DatagramPacket dp = new DatagramPacket(header, header.length, remoteAddress, remotePort);
        // Sent from the control socket, so it leaves from the control port rather than from the
        // audio send socket.
        controlSocket.send(dp);
    }


    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    private Runnable createPlaybackTask() {

        return new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                // Copied to a local so that a concurrent stop, which nulls audioQueue, cannot
                // cause a null dereference in the middle of a tick.
                ArrayBlockingQueue<byte[]> queue = audioQueue;
                if (running && queue != null) {
                    nowMs = new Date().getTime();
                    // Counts 352-sample packet slots at 44100 Hz since the Unix epoch (ms * 44100
                    // / 1000 / 352), in long arithmetic.
                    nowSamples = (long) Math.floor(nowMs * 44100 / 352000);

                    if (lastSampleTime > 0) {
                        // With 48 ms ticks this is usually 6 (48 * 44.1 / 352 ≈ 6.01), and
                        // sometimes 7 as remainders build up. This keeps the send rate tied to the
                        // clock even when a tick runs late.
                        packetsDue = (int) (nowSamples - lastSampleTime);
                    } else {
                        // The first tick after a start or restart sends six packets, about one
                        // tick's worth.
                        packetsDue = 6;
                    }
                    for (int i = 0; i < packetsDue && !scheduler.isShutdown(); i++) {

                        data = queue.poll();
                        if (data != null) {
                            try {
                                // Every 126th packet (126 * 352 = 44352 samples, about 1.006 s) is
                                // preceded by a sync packet and advances mProgress by one.
                                if (sequenceNumber % 126 == 0) {
                                    packetizer.getDevice().sendSyncPacket(sequenceNumber);

                                    mProgress++;

                                    if (mProgress >= mDuration) {
                                        // finishPlayback shuts the scheduler down, and the loop's
                                        // isShutdown check then ends this tick.
                                        finishPlayback();
                                    }
                                }
                                sendAudioPacket(packetizer.getSocketAddress());
                            } catch (IOException e) {
                                Logger.error("Error: " + e.getMessage());
                            }
                        } else {
                            // On an empty queue, being within 3 progress units of the duration
                            // counts as finished. Otherwise threads waiting on the queue's monitor
                            // are woken and the loop keeps polling.
                            remainingFrames = (int) mDuration - mProgress;
                            if (remainingFrames <= 3) {
                                finishPlayback();
                                break;
                            } else {
                                synchronized (queue) {
                                    queue.notifyAll();
                                }
                            }
                        }
                    }
                    lastSampleTime = nowSamples;
                } else {
                    // Reset while not running, so a restart begins with the fixed burst instead of
                    // a catch-up for all the time spent stopped.
                    lastSampleTime = -1;
                }
            }
        };
    }

    public void feedAudio(byte[] audio) {
        if (audio != null && audioQueue != null) {
            try {
                // Blocks while 1000 frames are queued; an interrupt drops this frame.
                audioQueue.put(audio);
            } catch (InterruptedException e) {
                Logger.debug("Thread interrupted while feeding audio queue");
            }
        }
    }

    public void clearQueue() {
        if(audioQueue != null) {
            audioQueue.clear();
        }
    }

    private void sendAudioPacket(InetSocketAddress socketAddress) {
        // The 12-byte header is followed by the frame that the playback loop last polled into the
        // data field.
        byte[] packet = new byte[12 + data.length];
        DatagramPacket dp = new DatagramPacket(packet, packet.length);

        rtpHeader = fillRtpHeader(rtpHeader, sequenceNumber, timestamp);
        System.arraycopy(rtpHeader, 0, packet, 0, 12);
        System.arraycopy(data, 0, packet, 12, data.length);

        dp.setData(packet);
        dp.setLength(packet.length);
        dp.setSocketAddress(socketAddress);

        try {
            sendSocket.send(dp);
        } catch (IOException e) {
            Logger.error("Error: " + e.getMessage());
        }

        // Sequence number and timestamp advance only here, even after a failed send, so each
        // packet is 352 samples after the one before.
        sequenceNumber++;
        timestamp += frameSamples;
    }

    private void finishPlayback() {
        scheduler.shutdownNow();
        listener.onPlaybackFinished(listener, null);
    }

    private byte[] fillRtpHeader(byte[] header, int seqNum, int timestamp) {
        // RTP version 2. Byte 1 holds payload type 96 and sets the marker bit only when seqNum is
        // 0.
        header[0] = (byte) 0x80;
        header[1] = (byte) ((seqNum == 0) ? 0xe0 : 0x60);
        // Only the low 16 bits of the sequence number are written, so the header value wraps every
        // 65536 packets.
        header[2] = (byte) (seqNum >> 8);
        header[3] = (byte) (seqNum);

        writeInt32(timestamp, header, 4);
        writeInt32(ssrc, header, 8);
        return header;
    }

    class ControlThread extends Thread {
        public void requestStop() {
            interrupt();
        }

        @Override
        public void run() {
            // Incoming control packets are received into controlBuffer and not otherwise used.
            DatagramPacket datagramPacket = new DatagramPacket(controlBuffer, controlBuffer.length);
            while (!this.isInterrupted()) {
                try {
                    controlSocket.receive(datagramPacket);
                } catch (IOException e) {
                }
                synchronized (this) {
                    try {
                        this.wait(150);
                    } catch (InterruptedException e) {
                        // wait clears the interrupt flag when it throws, so the flag is set again
                        // here to end the loop.
                        Logger.debug("Control thread interrupted, restoring interrupted state");
                        interrupt();
                    }
                }
            }
        }
    }

    class TimingThread extends Thread {
        public void requestStop() {
            interrupt();
        }

        @Override
        public void run() {
            DatagramPacket datagramPacket = new DatagramPacket(timingBuffer, timingBuffer.length);
            while (!this.isInterrupted()) {
                try {
                    Logger.debug("Trying to receive timing packet");
                    timingSocket.receive(datagramPacket);
                    Logger.debug("Timing packet received, port: " + datagramPacket.getPort());
                    // Answer a timing request (0xd2) with a timing response (0xd3)
                    if ((timingBuffer[0] & 0xff) == 0x80 && (timingBuffer[1] & 0xff) == 0xd2) {
                        // The 8 bytes at offset 24 of the request are echoed at offset 8. The
                        // current NTP time is then written at offsets 16 and 24, and the packet
                        // goes back to the sender's address and port.
                        long newT0 = readInt64(timingBuffer, 24);
                        timingBuffer[1] = (byte) 0xd3;
                        timingBuffer[3] = 0x07;
                        writeInt64(newT0, timingBuffer, 8);

                        byte[] ntp = ntpTimestamp();
                        System.arraycopy(ntp, 0, timingBuffer, 16, 8);
                        System.arraycopy(ntp, 0, timingBuffer, 24, 8);
                        int port = datagramPacket.getPort();
                        InetAddress ip = datagramPacket.getAddress();
                        Logger.debug("Sending packet to " + ip.getHostAddress().toString() + ":" + port);

                        DatagramPacket resp = new DatagramPacket(timingBuffer, timingBuffer.length, ip, port);
                        timingSocket.send(resp);
                    }
                } catch (Exception e) {
                    // Any failure, including the socket being closed by stop, ends this thread.
                    break;
                }

                synchronized (this) {
                    try {
                        this.wait(150);
                    } catch (InterruptedException e) {
                        Logger.debug("Timing thread interrupted, restoring interrupted state");
                        this.interrupt();
                    }
                }
            }
        }
    }


}
