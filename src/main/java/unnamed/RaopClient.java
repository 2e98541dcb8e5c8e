/*
 * Streams a local audio file or an HTTP MP3 URL to a network audio receiver over RAOP. RTSP
 * requests on one TCP socket set the session up, and the audio goes out through the RTP sender and
 * the UDP clock session. connect() must send OPTIONS, ANNOUNCE, SETUP and RECORD in that order on
 * the same socket. These requests share cseq, sessionId and the reader/writer pair, and volume and
 * track metadata follow them. Each constructor starts a private handler thread, where connectAsync
 * and checkPassword run their work. Playback is a decode loop in playFile that runs until the
 * static running flag is cleared or the source runs dry, while pause, seek and volume act on the
 * live session from other threads.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance drives one receiver, and each request reads exactly one RtspResponse from the
 * shared reader before the next request is written, so requests and replies stay paired.
 */
class RaopClient{

    /**
     * Holds the simple class name of this instance; the shown code does not read it.
     */
    private final String      TAG                = getClass().getSimpleName();
    /**
     * Static, so every RaopClient shares one flag: disconnect() on any instance ends the playFile
     * loop of all of them, and playFile sets it back to true when it starts.
     */
    private static volatile boolean running            = true;
    /**
     * Key material appended to the ANNOUNCE SDP as the rsaaeskey attribute, only when the OPTIONS
     * reply made encrypted true.
     */
    private        String     rsaAesKey          =
            "VjVbxWcmYgbBbhwBNlCh"
            + "3K0CMNtWoB844BuiHGUJT51zQS7SDpMnlbBIobsKbfEJ3SCgWHRXjYWf7VQWRYtEcfx7ejA8x"
            + "DIk5PSBYTvXP5dU2QoGrSBv0leDS6uxlEWuxBq3lIxCxpWO2YswHYKJB"
            + "t06Uz9P2Fq2hDUwl3qOQ8oXb0OateTKtfXEwHJMprkhsJsGDrIc5W5NJFMAo6zCiM9bGSDeH2nv"
            + "TlyW6bfI/Q0v0cDGUNeY3ut6fsoafRkfpCwYId+bg3diJh+uzw5htHDyZ2sN+BFYHzEfo8iv4KDx"
            + "zeya9llqg6fRNQ8d5YjpvTnoeEQ9ye9ivjkBjcAfVw";
    /**
     * Sent beside rsaAesKey as the aesiv SDP attribute under the same encrypted condition.
     */
    private        String     aesIv              = "ePRBLI0XN5ArFaaz7ncNZw";
    /**
     * Incremented before each request, so after connect() resets it the first OPTIONS carries CSeq
     * 1, ANNOUNCE 2, SETUP 3 and so on; a digest retry uses up one extra number.
     */
    private        int        cseq               = 0;
    /**
     * Set true only after RECORD succeeds in connect() and cleared by a successful TEARDOWN;
     * togglePause, seek, setVolume, sendFlush and sendTeardown do nothing while it is false.
     */
    boolean         connected          = false;
    /**
     * Random hex id put in the RTSP URLs and in the SDP origin line; a new one is made on each
     * connect() or password check.
     */
    private        String     sessionId;
    /**
     * Raw value of the Session header from the SETUP reply; it keeps the leading space that
     * RtspResponse.parse leaves in header values.
     */
    private        String     rtspSessionId;
    private        String     clientInstance;
    private        int        port;
    private        String     dacpId;
    private        String     password;
    private        Socket     socket;
    private        BufferedReader reader;
    private        OutputStreamWriter     writer;
    /**
     * Receiver volume in the units the SET_PARAMETER body uses; the default -20.0 reads back from
     * getVolume() as 33.
     */
    private        double volume           = -20.0;
    private        int       controlPort;
    private        int       timingPort;
    private        InetAddress address;
    /**
     * Set when the OPTIONS reply carries an apple-response header; it adds the key lines to the
     * SDP and is handed to each music handler.
     */
    private        boolean           encrypted;
    /**
     * Tells connectAsync that sendOptions already reported a password error, so a second
     * PLAY_ERROR is not sent for the same failure.
     */
    private        boolean           authRejected;
    private        String            fileName;
    private        AirPlayDevice     device;
    private        MediaInfo         mediaInfo;
    private        UdpStreamSession clock;
    private        MusicHandler      musicSource;
    private        RtpSender                session;
    private        StreamController2 listener;
    /**
     * Start position in seconds, taken from the constructor's millisecond argument and passed to
     * seek() once playback starts.
     */
    private        long              mPosition;
    /**
     * Bound to the looper of the handler thread started in the constructor; release() quits that
     * looper.
     */
    private        Handler           mHandler;

    public RaopClient(final AirPlayDevice device) {
        this.device = device;
        /** Set up variables */
        this.address = this.device.getInetAddress();
        this.port = this.device.getRaopPort();
        this.password = this.device.getPassword();
        SecureRandom secureRandom = new SecureRandom();
        // Math.abs of a random long, written in base 16, gives a per-instance id sent in the
        // Client-Instance header of every request.
        this.clientInstance = Long.toString(Math.abs(secureRandom.nextLong()), 16);
        this.dacpId = Long.toString(Math.abs(secureRandom.nextLong()), 16);
        // A fresh clock session with no remote address, listener or duration, unlike the one the
        // playback constructor sets up.
        this.clock = new UdpStreamSession();

        // The semaphore starts at zero, so the constructor blocks until onLooperPrepared has
        // assigned mHandler; without it a post right after construction could hit a null handler.
        final Semaphore sem = new Semaphore(0);
        new HandlerThread("com.selrirex.allconnect.RAOPClient"){
          @Override
          protected void onLooperPrepared() {
             // Created on the handler thread itself, so the no-argument Handler binds to that
             // thread's looper and posted tasks run there.
             mHandler = new Handler();
             Logger.debug("onLooperPrepared");
             sem.release();
          }
        }.start();

        sem.acquireUninterruptibly();
    }

    /**
     * Playback constructor: duration is the start position in milliseconds and level is a 0–100
     * style volume scale.
     */
    public RaopClient(final AirPlayDevice       device, final MediaInfo mediaInfo, final StreamController2 listener,
            final long        duration, final int level) {
        if((device == null) || (mediaInfo == null) || (listener == null)) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.device = device;
        cseq = 0;
        address = this.device.getInetAddress();
        port = this.device.getRaopPort();
        password = this.device.getPassword();
        this.mediaInfo = mediaInfo;
        fileName = this.mediaInfo.getUri();
        /** Set up variables */
        SecureRandom secureRandom = new SecureRandom();
        clientInstance = Long.toString(Math.abs(secureRandom.nextLong()), 16);
        dacpId = Long.toString(Math.abs(secureRandom.nextLong()), 16);
        Logger.debug("creating new udp session");
        // Playback uses the shared RtpSender instance; disconnect() releases it through
        // RtpSender.releaseInstance().
        session = RtpSender.getInstance();
        this.listener = listener;
        clock = new UdpStreamSession();
        clock.setRemoteAddress(address);
        clock.setListener(this.listener);
        clock.setDuration(this.mediaInfo.getAudioMedia().getDuration());
        // Milliseconds to seconds by integer division, e.g. 65500 becomes 65.
        mPosition = duration / 1000;
        // Maps the level linearly onto the receiver scale: 0 gives -30.0, 50 gives -15.0 and 100
        // gives 0.0; getVolume() undoes this mapping.
        volume = level * 0.3 - 30;

        final Semaphore sem = new Semaphore(0);
        new HandlerThread("com.selrirex.allconnect.RAOPClient"){
          @Override
          protected void onLooperPrepared() {
             mHandler = new Handler();
             Logger.debug("onLooperPrepared");
             sem.release();
          }
        }.start();

        // Waits as in the other constructor, so connectAsync can post as soon as this returns.
        sem.acquireUninterruptibly();
        if(password != null) {
            Logger.debug("Airplay Password is set");
        }
    }

    /* Release control and data ports */
    public void release() {
        // Stops the UDP clock session and quits the handler thread's looper, so tasks posted after
        // this do not run.
        clock.stop();
        mHandler.getLooper().quit();
    }

    public void connect() throws IOException {
        Logger.debug("RAOP connect");
        // The local UDP ports must be read before SETUP, because sendSetup puts them into the
        // Transport header.
        controlPort = clock.getControlPort();
        timingPort = clock.getTimingPort();
        Logger.debug("Connect  " + controlPort + " " + timingPort);
        cseq = 0;
        authRejected = false;
        // A reconnect first closes the old socket, so the reader and writer below are always tied
        // to the current connection.
        if (socket!=null) {
            socket.close();
        }

        socket = new Socket(address, port);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"), 8 * 1024);
        writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        sessionId = Integer.toString(Math.abs(new SecureRandom().nextInt()), 16);

        sendOptions();
        sendAnnounce();
        sendSetup();
        sendRecord();
        // Set before the SET_PARAMETER calls, so a later failure there still leaves the client
        // marked connected and a TEARDOWN will be attempted.
        connected = true;
        // Sends the current volume as a text/parameters body, e.g. "volume: -20.0\r\n" for the
        // default.
        sendSetParameter("volume: " + volume + "\r\n");
        sendSetAudioInfo();
    }

    /**
     * Runs connect() and then the whole playback loop on the handler thread, so that thread stays
     * busy until playFile returns and later posts wait behind it.
     */
    public void connectAsync() {
        Logger.debug("RAOP Start connect");

        mHandler.post(new Runnable() {
          @Override
          public void run() {
              try {
                  // Any failure, including the ContextRuntimeException thrown for 403, 453 and
                  // other bad replies, ends the task without playing. The listener is told unless
                  // the password check already reported it.
                  connect();
              } catch (Exception e) {
                  if (!authRejected) {
                      listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                  }
                  return;
              }
              // Runs only after connect() succeeds, when SETUP has already given the sender its
              // DeviceAddress.
              session.init();
              Logger.debug("File name and flag " + fileName + ":" + encrypted);
              playFile(fileName, mPosition);
          }
        });
    }
    /* Stop playing, disconnect etc */
    public void disconnect() {
        Logger.debug("RAOP stop");
        // Clearing the static flag ends the decode loop in playFile within about one wait(1)
        // cycle.
        running = false;
        RtpSender.releaseInstance();
        if (clock!=null) clock.stop();
        // Taken under the same lock as the playFile loop; the loop's wait(1) releases that lock,
        // so this block can run between decode steps.
        synchronized (this) {
            if (musicSource!=null) {
                musicSource.release();
                musicSource = null;
            }
        }
        // Captures the current socket before the teardown thread starts, so that thread closes the
        // socket this call saw.
        final Socket rtspSocket = socket;
        // TEARDOWN goes out on its own thread so the caller does not block on socket I/O. Its
        // failures are dropped. The socket is closed after it.
        new Thread(new Runnable() {			@Override
            public void run() {
            try { sendTeardown(); }
            catch (Exception ignore) {}
            finally {
                try { if (rtspSocket != null) rtspSocket.close(); } catch (IOException ignore) {}
            }
        }
        }).start();
    }

    /* Reads and sends the input stream through RTP socket */
    public void playFile (String fileName, long duration ) {
        /** Start the loop */
        running = true;

        // A null name returns before any source is created or the listener is told anything.
        if (fileName == null) {
            return;
        }

        // Frees any earlier source before a new one replaces it, so a repeated playFile does not
        // leave two decoders open.
        if(musicSource != null) {
            musicSource.release();
        }

        Logger.debug("Music Thread started");
        musicSource = createMusicSource(fileName);

        if (musicSource != null) {
            // A zero start position skips the seek; any other value is cast to int and passed on
            // in the units the caller gave.
            if (duration != 0) {
                seek((int)duration);
            }
            listener.onPlaybackStarted(listener, null);
            // Each pass waits up to 1 ms while holding the lock, then decodes one chunk; wait()
            // releases the lock, which lets disconnect() null musicSource between passes.
            while (running) {
                synchronized (this) {
                    try {
                        wait(1);
                        if (!running) break;
                        // A source removed by disconnect() counts as zero bytes, which also ends
                        // the loop.
                        int readBytes = (musicSource != null) ? musicSource.decode() : 0;
                        // A decode result of 0 ends the loop, so playback finishes when the source
                        // has nothing more to give.
                        if (readBytes == 0)
                            running = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.debug("Music Thread Terminated");
            // The source is released under the lock after the loop, whether it ended by end of
            // data or by disconnect().
            synchronized (this) {
                if (musicSource != null) musicSource.release();
                musicSource = null;
            }
        } else {
            // Reached when createMusicSource returns null, i.e. an unknown extension, a non-mp3
            // URL or a source whose constructor failed.
            listener.onPlaybackError(listener, ReceiverError.FORMAT_NOT_SUPPORTED);
        }
    }

    /**
     * Runs the check on the handler thread and then calls disconnect() and release() on every
     * path, which quits the handler thread's looper, so this instance cannot post more work
     * afterwards.
     */
    public void checkPassword(final AirPlayController.AirPlayCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    checkPasswordSync(callback);
                    disconnect();
                    release();
                } catch (IOException e) {
                    Logger.error("IOException when checking password", e);
                    callback.onFailure();
                    disconnect();
                    release();
                }
            }
        });
    }

    /** Sends OPTIONS, answering a digest challenge, and reports whether the password was accepted. */
    private void checkPasswordSync(AirPlayController.AirPlayCallback callback) throws IOException {
        Logger.debug("Sending RAOP OPTIONS to check password");
        socket = new Socket(address, port);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                "UTF-8"), 8 * 1024);
        writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        sessionId = Integer.toString(Math.abs(new SecureRandom().nextInt()), 16);
        String request = "OPTIONS * RTSP/1.0\r\n" + "CSeq: " + (++cseq)
                + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                + "Client-Instance: " + clientInstance + "\r\n" + "DACP-ID: "
                + dacpId + "\r\n"
                + "Apple-Challenge: SdX9kFJVxgKVMFof/Znj4Q\r\n"
                + "Active-Remote: 203815810\r\n" + "\r\n";
        writer.write(request);
        writer.flush();
        // A reply that ends before its status line leaves status at 0, which falls through to
        // onFailure below.
        RtspResponse response = RtspResponse.parse(reader);
        /** if server asks for an Apple-Response to decide encryption */
        if (response.headers.containsKey("apple-response")) { encrypted = true; }
        Logger.debug("Sending RAOP OPTIONS status " + response.status);

        // A 401 reply is answered once with a digest Authorization header on the same socket; any
        // other first status decides the result directly.
        if (response.status == 401) {
            /**
             * Digest auth asks for authorization, send another options with increased CSeq
             * and desired authorization
             */
            Logger.debug("Sending RAOP OPTIONS with password "
                    + response.headers.get("www-authenticate"));
            String realm = null;
            String nonce = null;
            String md5Resp = null;
            try {
                String authResponse = response.headers.get("www-authenticate");
                /** realm="raop",nonce="0f9fe8f52aa38a41" <- this is what an example
                 * response would look like. Thus, I will use the two capturing
                 * groups in the regular expression to grab our precious realm
                 * and nonce. */
                Matcher authorizationHeader = RtspResponse.AUTH_PATTERN.matcher(authResponse);
                Logger.debug("response is " + authorizationHeader);
                // The realm and nonce from the header feed the digest below; a header that does
                // not match calls onFailure and returns without sending a second request.
                if (authorizationHeader.find()) {
                    nonce = authorizationHeader.group(2);
                    realm = authorizationHeader.group(1);
                    Logger.debug("Nonce and realm are " + nonce + ":" + realm);
                } else { callback.onFailure(); return; }
            } catch (Exception e) {
                Logger.debug("Nonce and realm are exception " + e.getMessage());
                throw new IOException("Invalid response from server");
            }

            try {
                // Standard digest without qop: HA1 is md5 of user:realm:password, HA2 is md5 of
                // "OPTIONS:*", and the response is md5 of HA1:nonce:HA2, all as lowercase hex.
                md5Resp = md5Hex("Streambels:" + realm + ":"+ password);
                md5Resp = md5Hex(md5Resp + ":" + nonce + ":"+ md5Hex("OPTIONS:" + "*"));
            } catch (NoSuchAlgorithmException e) {
                Logger.error("Error: " + e.getMessage());
            }

            String performAuth = "Digest username=\"Streambels\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + "*"
                    + "\", response=\"" + md5Resp + "\"";

            request = "OPTIONS * RTSP/1.0\r\n" + "CSeq: " + (++cseq)
                    + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                    + "Authorization: " + performAuth + "\r\n"
                    + "Client-Instance: " + clientInstance + "\r\n"
                    + "DACP-ID: " + dacpId + "\r\n"
                    + "Active-Remote: 203815810\r\n" + "\r\n";
            writer.write(request);
            writer.flush();
            response = RtspResponse.parse(reader);
            /** The server responds back with that the password is wrong */
            Logger.debug("Sending RAOP OPTIONS after auth status " + response.status);
            // A second 401 means the receiver rejected the password; 200 means it accepted it, and
            // any other status is reported as failure.
            if (response.status == 401) {
                Logger.debug("Password wrong");
                callback.onFailure();
            } else if (response.status == 200) {
                callback.onSuccess();
            } else {
                Logger.debug("Non-200 status code");
                callback.onFailure();
            }
        } else if (response.status == 200) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Returns null when nothing matches or a handler constructor throws, and playFile turns that
     * into FORMAT_NOT_SUPPORTED.
     */
    private MusicHandler createMusicSource(String fileNameStr) {
        MusicHandler source = null;
        /** Check the extension of the file and set up the source based on that */
        Logger.debug("Music file/URL " + fileNameStr);
        if (fileNameStr.startsWith("file://"))
            fileNameStr = fileNameStr.substring(7);
        try {
            // The checks lower-case the name, so the scheme and extension are matched in any case;
            // remote URLs are accepted only when they end in mp3.
            if (fileNameStr.toLowerCase().startsWith("http://")
                || fileNameStr.toLowerCase().startsWith("https://")) {
                if (fileNameStr.toLowerCase().endsWith("mp3"))
                    source = new Mp3StreamMusicHandler(fileNameStr, encrypted, clock);
            } else {
                // The extension test has no leading dot, so any local name ending in those letters
                // picks that handler.
                if (fileNameStr.toLowerCase().endsWith("mp3"))
                    source = new Mp3MusicHandler(fileNameStr, encrypted, clock);
                else if (fileNameStr.toLowerCase().endsWith("wav"))
                    source = new FileStreamDecoder(fileNameStr, encrypted, clock);
                else if (fileNameStr.toLowerCase().endsWith("ogg"))
                    source = new VorbisStreamDecoder(fileNameStr, encrypted, clock);
                else if (fileNameStr.toLowerCase().endsWith("m4a"))
                    source = new Mp4MusicHandler(fileNameStr, encrypted, clock);
                else if (fileNameStr.toLowerCase().endsWith("flac"))
                    source = new FlacMusicHandler(fileNameStr, encrypted, clock);
            }
        }catch (StreamException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return source;
    }


    /** Sends OPTIONS, answering a digest challenge when the device asks for one. */
    private void sendOptions()  throws IOException{
        Logger.debug("Sending RAOP OPTIONS");
        String request = "OPTIONS * RTSP/1.0\r\n" + "CSeq: " + (++cseq)
                + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                + "Client-Instance: " + clientInstance + "\r\n" + "DACP-ID: "
                + dacpId + "\r\n"
                + "Apple-Challenge: SdX9kFJVxgKVMFof/Znj4Q\r\n"
                + "Active-Remote: 203815810\r\n" + "\r\n";
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        /** if server asks for an Apple-Response to decide encryption */
        if (response.headers.containsKey("apple-response")) { encrypted = true; }
        Logger.debug("Sending RAOP OPTIONS status " + response.status);

        if (response.status == 401) {
            /**
             * Digest auth asks for authorization, send another options with increased CSeq
             * and desired authorization
             */
            if(password == null) {
                // The error is reported and connect() stops here.
                listener.onPlaybackError(listener, ReceiverError.PASSWORD_REQUIRED);
                authRejected = true;
                throw new IOException("Password required");
            }
            Logger.debug("Sending RAOP OPTIONS with password "
                    + response.headers.get("www-authenticate"));
            String realm = null;
            String nonce = null;
            String md5Resp = null;
            try {
                String authResponse = response.headers.get("www-authenticate");
                /** realm="raop",nonce="0f9fe8f52aa38a41" <- this is what an example
                 * response would look like. Thus, I will use the two capturing
                 * groups in the regular expression to grab our precious realm
                 * and nonce. */
                Matcher authorizationHeader = RtspResponse.AUTH_PATTERN.matcher(authResponse);
                Logger.debug("response is " + authorizationHeader);
                // When the challenge header does not match, the method returns normally and
                // connect() goes on to ANNOUNCE without an Authorization header.
                if (authorizationHeader.find()) {
                    nonce = authorizationHeader.group(2);
                    realm = authorizationHeader.group(1);
                    Logger.debug("Nonce and realm are " + nonce + ":" + realm);
                } else { return; }
            } catch (Exception e) {
                Logger.debug("Nonce and realm are exception " + e.getMessage());
                throw new IOException("Invalid response from server");
            }

            try {
                // Same digest computation as in checkPasswordSync, with the password set on the
                // device.
                md5Resp = md5Hex("Streambels:" + realm + ":"+ password);
                md5Resp = md5Hex(md5Resp + ":" + nonce + ":"+ md5Hex("OPTIONS:" + "*"));
            } catch (NoSuchAlgorithmException e) {
                Logger.error("Error: " + e.getMessage());
            }

            String performAuth = "Digest username=\"Streambels\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + "*"
                    + "\", response=\"" + md5Resp + "\"";

            request = "OPTIONS * RTSP/1.0\r\n" + "CSeq: " + (++cseq)
                    + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                    + "Authorization: " + performAuth + "\r\n"
                    + "Client-Instance: " + clientInstance + "\r\n"
                    + "DACP-ID: " + dacpId + "\r\n"
                    + "Active-Remote: 203815810\r\n" + "\r\n";
            writer.write(request);
            writer.flush();
            response = RtspResponse.parse(reader);
            /** The server responds back with that the password is wrong */
            Logger.debug("Sending RAOP OPTIONS after auth status " + response.status);
            // Any reply other than 401 to the authorized request lets connect() go on to ANNOUNCE.
            if (response.status == 401) {
                // connect() stops here after a rejected password.
                listener.onPlaybackError(listener, ReceiverError.INVALID_PASSWORD);
                authRejected = true;
                throw new IOException("Invalid password");
            }
        } else {
            if (response.status == 403) {
            } else if (response.status == 453) {
            } else if (response.status == 200) {
            }
        }
    }

    /**
     * Describes the stream in SDP; a non-200 reply throws ContextRuntimeException, which is not an
     * IOException but still reaches connectAsync's catch of Exception.
     */
    private void sendAnnounce() throws IOException {
        Logger.debug("Sending RAOP ANNOUNCE");
        String sdp;
        // One payload type 96 of AppleLossless; the first fmtp value, 352, is the same per-packet
        // sample count used to compute rtptime in RECORD, FLUSH and the metadata request.
        sdp = "v=0\r\n"
            + "o=iTunes " + sessionId + " 0 IN IP4 " + address.getHostAddress() + "\r\n"
            + "s=iTunes\r\n"
            + "c=IN IP4 " + address.getHostAddress() + "\r\n"
            + "t=0 0\r\n"
            + "m=audio 0 RTP/AVP 96\r\n"
            + "a=rtpmap:96 AppleLossless\r\n"
            + "a=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n";
        // The key and IV lines are added only when the OPTIONS reply asked for them.
        if (encrypted) {
            Logger.debug("Encryption needed");
            sdp = sdp + "a=rsaaeskey:" + rsaAesKey + "\r\n" + "a=aesiv:" + aesIv + "\r\n";
        }

        // Content-Length counts the characters of the SDP string, which equals its byte count
        // while the SDP stays ASCII.
        String request = "ANNOUNCE rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq)
                + "\r\n" + "User-Agent: Streambels 3.0\r\n" + "Client-Instance: " +
                clientInstance + "\r\n" + "DACP-ID: " + dacpId + "\r\n" + "Active-Remote: 203815810\r\n"
                + "Content-Type: application/sdp\r\n" + "Content-Length: " + sdp.length() +
                "\r\n" + "\r\n" + sdp;
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        Logger.debug("Sending RAOP ANNOUNCE Status " + response.status);
        // 403 and 453 get their own errors; every other non-200 status becomes
        // INVALID_RAOP_RESPONSE.
        if (response.status != 200) {
            if(response.status == 403) {
                throw new ContextRuntimeException(StreamingError.RAOP_ACCESS_FORBIDDEN);
            } else if(response.status == 453) {
                throw new ContextRuntimeException(StreamingError.RAOP_DEVICE_ALREADY_IN_USE);
            } else {
                throw new ContextRuntimeException(StreamingError.INVALID_RAOP_RESPONSE);
            }
        }
    }

    private void sendSetup() throws IOException {
        Logger.debug("Sending RAOP SETUP " + controlPort + " " + timingPort);
        // Advertises the local control and timing ports read from the clock in connect().
        String transport = "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
            + controlPort + ";timing_port=" + timingPort;
        String request = "SETUP rtsp://" + address.getHostAddress() + "/" + sessionId + " RTSP/1.0\r\n"
                   + "CSeq: " + (++cseq) + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                   + "Client-Instance: " + clientInstance + "\r\n" + "DACP-ID: " + dacpId + "\r\n"
                   + "Active-Remote: 203815810\r\n" + "Transport: " + transport + "\r\n" + "\r\n";
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        // Stored as parsed, leading space included, and used only in the log line of sendRecord.
        rtspSessionId = response.headers.get("session");
        if (response.headers.containsKey("transport")) {
            // Each port is pulled from the receiver's Transport header, e.g.
            // "server_port=6000;control_port=6001;timing_port=6002" gives 6000, 6001 and 6002; a
            // missing entry gives 0.
            Matcher controlPortHeader = RtspResponse.CONTROL_PORT_PATTERN.matcher(response.headers.get("transport"));
            // This local shadows the field, so the field keeps the local control port and only the
            // clock gets the receiver's value.
            int controlPort;

            if (controlPortHeader.find()) {
                controlPort = Integer.parseInt(controlPortHeader.group(1));
            } else {
                controlPort = 0;
            }

            Matcher serverPortHeader = RtspResponse.SERVER_PORT_PATTERN.matcher(response.headers.get("transport"));
            int serverPort;
            if (serverPortHeader.find()) {
                    serverPort = Integer.parseInt(serverPortHeader.group(1));
            } else {
                serverPort = 0;
            }

            Matcher timingPortHeader = RtspResponse.TIMING_PORT_PATTERN.matcher(response.headers.get("transport"));
            int timingPort;
            if (timingPortHeader.find()) {
                    timingPort = Integer.parseInt(timingPortHeader.group(1));
            } else {
                timingPort = 0;
            }

            // Gives the clock the receiver's three UDP ports, and gives the RTP sender the address
            // and audio port it sends to.
            clock.configure(controlPort, timingPort, serverPort);
            session.setListener(new DeviceAddress(address, serverPort, clock));
            Logger.debug("server port " + serverPort + " Control port " + controlPort + " timing port " + timingPort);
        } else {
            throw new ContextRuntimeException(StreamingError.INVALID_RAOP_RESPONSE);
        }
    }

    private void sendRecord() throws IOException {
        // The RTP timestamp is tied to the sender's sequence number, e.g. sequence 10 gives 10 *
        // 352 + 88200 = 91720.
        int sequence = session.getSequence();
        Logger.debug("Sending RAOP RECORD " + rtspSessionId + ":" + sequence);
        int rtptime = sequence * 352 + 88200;
        String request = "RECORD rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq) + "\r\n" + "Range: npt=0-\r\n"
                + "RTP-Info: seq=" + sequence + ";rtptime=" + rtptime + "\r\n"
                + "User-Agent: Streambels 3.0\r\n" + "Client-Instance: " + clientInstance
                + "\r\n" + "DACP-ID: " + dacpId + "\r\n" + "Active-Remote: 203815810\r\n"
                + "\r\n";
        writer.write(request);
        writer.flush();
        // The status of the RECORD reply is only logged; connect() goes on to mark the client
        // connected whatever it is.
        RtspResponse response = RtspResponse.parse(reader);
        Logger.debug("Sending RAOP status " + response.status);
        // header names are stored lower-cased
        if (response.headers.containsKey("audio-latency")) {
            Logger.debug("Latency is "
                    + Integer.parseInt(response.headers.get("audio-latency").trim()));
        }
    }

    /**
     * Synchronized with sendTeardown and sendFlush, so a volume change from a background thread
     * and other requests never interleave on the writer or mix up their replies.
     */
    private synchronized void sendSetParameter(String key) throws IOException {
        Logger.debug("Sending RAOP SET PARAM " + key);
        String request = "SET_PARAMETER rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq) + "\r\n"
                + "User-Agent: Streambels 3.0\r\n" + "Client-Instance: "
                + clientInstance + "\r\n" + "DACP-ID: " + dacpId + "\r\n"
                + "Active-Remote: 203815810\r\n" + "Content-Length: " + key.length()
                + "\r\n" + "Content-Type: text/parameters\r\n" + "\r\n" + key;
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        // Only 403 and 453 throw; any other non-200 status returns normally.
        if (response.status != 200) {
            if(response.status == 403) {
                throw new ContextRuntimeException(StreamingError.RAOP_ACCESS_FORBIDDEN);
            } else if(response.status == 453) {
                throw new ContextRuntimeException(StreamingError.RAOP_DEVICE_ALREADY_IN_USE);
            }
        }
    }

    /**
     * Runs on the teardown thread started by disconnect(); the connected guard keeps it from
     * writing on a socket that never finished connect().
     */
    private synchronized void sendTeardown() throws IOException {
        /** We should not send tear down incase connection has not been established to
         * media device */
        if(!connected) {
            return;
        }
        Logger.debug("Sending TEARDOWN ");
        String request = "TEARDOWN rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq) + "\r\n"
                + "User-Agent: Streambels 3.0\r\n" + "Client-Instance: "
                + clientInstance + "\r\n" + "DACP-ID: " + dacpId + "\r\n"
                + "Active-Remote: 203815810\r\n" + "\r\n";
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        Logger.debug("TEARDOWN Response " + response.status);
        if (response.status != 200) {
            if(response.status == 403) {
                throw new ContextRuntimeException(StreamingError.RAOP_ACCESS_FORBIDDEN);
            } else if(response.status == 453) {
                throw new ContextRuntimeException(StreamingError.RAOP_DEVICE_ALREADY_IN_USE);
            } else {
                throw new ContextRuntimeException(StreamingError.INVALID_RAOP_RESPONSE);
            }
        }
        // Reached only after a 200 reply, because every other status throws above it.
        connected = false;
    }

    /**
     * Used by togglePause to pause; the receiver drops its buffered audio up to the given sequence
     * and timestamp.
     */
    private synchronized void sendFlush(StreamController2 listener) throws IOException {
        /** We should not send flush incase connection has not been established to media device */
        if(!connected) {
            return;
        }
        Logger.debug("Sending FLUSH");
        int sequence = session.getSequence();
        // Same sequence-to-timestamp formula as RECORD, so the receiver flushes up to the sender's
        // current position.
        int rtptime = sequence * 352 + 88200;
        String request = "FLUSH rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq) + "\r\n" + "Range: npt=0-\r\n"
                + "RTP-Info: seq=" + sequence + ";rtptime=" + rtptime + "\r\n"
                + "User-Agent: Streambels 3.0\r\n" + "Client-Instance: " + clientInstance
                + "\r\n" + "DACP-ID: " + dacpId + "\r\n" + "Active-Remote: 203815810\r\n"
                + "\r\n";
        writer.write(request);
        writer.flush();
        RtspResponse response = RtspResponse.parse(reader);
        Logger.debug("FLUSH Response is " + response.status);
        // Every non-200 status is reported as PLAY_ERROR to the given listener and nothing is
        // thrown, so togglePause still reports the pause afterwards.
        if (response.status != 200) {
            if(response.status == 403) {
                listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
            } else if(response.status == 453) {
                listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
            } else {
                listener.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
            }
        }
    }

    /**
     * Sends track metadata as a DMAP list; album, title and artist fall back to fixed text when
     * mediaInfo returns null.
     */
    private void sendSetAudioInfo() throws IOException {
        int sequence = session.getSequence();
        int rtptime = sequence * 352 + 88200;
        Logger.debug("Sending RAOP SET AUDIO INFO ");

        byte[] list_id, list_name, list_separator, list_minm, dmapList;
        list_id = buildDmapTag("mikd", "2");
        list_name = (mediaInfo.getAudioMedia().getAlbum() != null) ? buildDmapTag("asal", mediaInfo.getAudioMedia().getAlbum()) : buildDmapTag("asal", "AllConnect Audio Album");
        list_minm = (mediaInfo.getTitle() != null ) ? buildDmapTag( "minm", mediaInfo.getTitle()) : buildDmapTag( "minm", "AllConnect Audio");
        list_separator = (mediaInfo.getAudioMedia().getArtist() != null) ? buildDmapTag( "asar", mediaInfo.getAudioMedia().getArtist()) : buildDmapTag( "asar", "Unspecified");
        // The argument order puts the title in list_name, the artist in list_separator and the
        // album in list_value, which buildDmapList writes as mikd, asal, minm, asar.
        dmapList = buildDmapList(  "mlit",list_id,list_minm, list_separator, list_name);   // dmap list
        // Only the array length is used, for Content-Length; the body itself goes out as the raw
        // dmapList bytes.
        char[] data_string=new char[dmapList.length];
        for(int dmapListIdx =  0;dmapListIdx<data_string.length;++dmapListIdx)
            data_string[dmapListIdx] = (char) (dmapList[dmapListIdx] & 255);
        String request = "SET_PARAMETER rtsp://" + address.getHostAddress() + "/" + sessionId
                + " RTSP/1.0\r\n" + "CSeq: " + (++cseq) + "\r\n" + "User-Agent: Streambels 3.0\r\n"
                + "Client-Instance: " + clientInstance + "\r\n" + "RTP-Info: rtptime=" + rtptime
                + "\r\n" + "DACP-ID: " + dacpId + "\r\n" + "Active-Remote: 203815810\r\n"
                + "Content-Type: application/x-dmap-tagged\r\n" + "Content-Length: "
                + data_string.length + "\r\n" + "\r\n";
        writer.write(request);
        // The body goes out as raw bytes on the socket stream after the headers.
        writer.flush();
        // The writer was flushed first because it buffers; writing to the raw stream before that
        // flush would put the body ahead of the headers.
        socket.getOutputStream().write(dmapList);
        socket.getOutputStream().flush();
        RtspResponse response = RtspResponse.parse(reader);
        if (response.status != 200) {
            if(response.status == 403) {
                throw new ContextRuntimeException(StreamingError.RAOP_ACCESS_FORBIDDEN);
            } else if(response.status == 453) {
                throw new ContextRuntimeException(StreamingError.RAOP_DEVICE_ALREADY_IN_USE);
            } else {
                throw new ContextRuntimeException(StreamingError.INVALID_RAOP_RESPONSE);
            }
        }
    }

    // This is for generating password response
    public String md5Hex(String md5) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] bytes = md5.getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(bytes);
        StringBuffer hexString = new StringBuffer();
        /** Converts byte[] digest to a hexadecimal string */
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xFF & digest[i]);
            // Integer.toHexString drops leading zeros, so single-digit bytes are padded, e.g. 0x0A
            // becomes "0a" and not "a".
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /** Returns DMAP tagged with tag in string */
    private byte[] buildDmapTag(String tag, String value) {
        /** deal with UTF-8 string later */
        byte[] dmapOut;
        // The capacity counts characters, not bytes, but is only a starting size and the stream
        // grows as needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream((tag.length()) + value.length() + 4);
        byte[] lengthOutput = new byte[4];
        try {
            output.write(tag.getBytes("UTF-8"));
            // The length is the UTF-8 byte count, so a title with multi-byte characters gets its
            // true byte length and not its char count.
            writeInt32BigEndian(value.getBytes("UTF-8").length, lengthOutput, 0);
            output.write(lengthOutput);
            // For "mikd" the single byte 2 is written whatever value holds. The length field still
            // comes from the UTF-8 byte length of value, which is 1 for "2".
            if (tag.equals("mikd")) {
                output.write(2);
            } else {
                output.write(value.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            Logger.error("Error: " + e.getMessage());
        }
        dmapOut = output.toByteArray();
        return dmapOut;
    }

    /** List to append to data of DMAP */
    private byte[] buildDmapList(String tag, byte[] list_id,byte[] list_name,byte[]  list_separator, byte[]  list_value) {
        byte[] dmap_list;
        ByteArrayOutputStream output = new ByteArrayOutputStream(tag.length() + list_name.length + list_separator.length +list_value.length + 4 +list_id.length );

        byte[] lengthOutput;
        try {
            output.write(tag.getBytes("UTF-8"));
            lengthOutput = new byte[4];
            // The container header itself is not counted, only the four children.
            writeInt32BigEndian(list_id.length + list_name.length + list_separator.length +list_value.length  , lengthOutput, 0);
            output.write(lengthOutput);
            output.write(list_id);
            // For now change the order of list and name
            output.write(list_value);
            output.write(list_name);
            output.write(list_separator);
        } catch (IOException e) {
            Logger.error("Error: " + e.getMessage());
        }
        dmap_list = output.toByteArray();
        return dmap_list;
    }

    /** Writes value as four big-endian bytes at offset */
    private void writeInt32BigEndian(int value, byte[] buffer, int offset) {
        // Most significant byte first, e.g. 300 gives 00 00 01 2C.
        buffer[offset + 0] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) (value >> 0);
    }

    public int getProgress() {
        return clock.getProgress();
    }

    public long getDuration() {
        return clock.getDuration();
    }

    /**
     * Pausing stops the clock and sends FLUSH on a new thread; resuming only restarts the clock
     * and reports playback started without any RTSP request.
     */
    public void togglePause(final StreamController2 controller){
        if(!connected) {
            return;
        }
        if(clock.isRunning()){
            // The thread keeps the blocking FLUSH request off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clock.setRunning(false);
                    try {
                        sendFlush(controller);
                        // Both callbacks go to the controller passed in, with the stored listener
                        // as their first argument.
                        controller.onPlaybackPaused(listener, null);
                    } catch (IOException e) {
                        controller.onPlaybackError(listener, ReceiverError.PLAY_ERROR);
                    }
                }
            }).start();
        }
        else{
            clock.setRunning(true);
            controller.onPlaybackStarted(listener, null);
        }
    }

    /**
     * Returns the source's result, or 0 when not connected or no source exists; the clock's
     * progress moves only when that result is positive.
     */
    public int seek(int position) {
        int newpos = 0;

        if(!connected) {
            return newpos;
        }
        Logger.debug("AirPlay Seek to "+position);
        if (musicSource!=null) {
            // The position goes to the source unchanged, in the units the caller used; playFile
            // passes seconds.
            newpos = musicSource.seek(position);

            if (newpos > 0) {
                clock.setProgress(position);
            }
        }
        return newpos;
    }

    /**
     * Stores the new value at once so getVolume reflects it, then sends it from a new thread; a
     * failed send is only printed.
     */
    public void setVolume(final double vol){
        if(!connected) {
            return;
        }
        this.volume = vol;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendSetParameter("volume: " + vol + "\r\n");
                } catch (IOException e) { e.printStackTrace();}
            }
        }).start();
    }

    /**
     * Inverse of the constructor's mapping: -30.0 gives 0, -15.0 gives 50 and 0.0 gives 100, with
     * the result truncated toward zero.
     */
    public int getVolume() {
        return (int)((volume/0.3) +100);
    }

    /** Class that hold information from a RTSP response */
    static class RtspResponse {
        /**
         * Captures the numeric status, e.g. "RTSP/1.0 401 Unauthorized" gives 401.
         */
        public static final Pattern STATUS_LINE_PATTERN = Pattern.compile("RTSP/\\d.\\d (\\d+) (\\w+)", Pattern.CASE_INSENSITIVE);
        /**
         * Splits at the first colon; group 2 keeps any space after it, so stored values start with
         * a space unless the caller trims.
         */
        public static final Pattern HEADER_PATTERN = Pattern.compile("(\\S+):(.+)", Pattern.CASE_INSENSITIVE);
        public static final Pattern AUTH_PATTERN = Pattern.compile("realm=\"(.+)\",?\\s+nonce=\"(.+)\"", Pattern.CASE_INSENSITIVE);
        public static final Pattern CONTROL_PORT_PATTERN = Pattern.compile("control_port=(\\d+)", Pattern.CASE_INSENSITIVE);
        public static final Pattern TIMING_PORT_PATTERN = Pattern.compile("timing_port=(\\d+)", Pattern.CASE_INSENSITIVE);
        public static final Pattern SERVER_PORT_PATTERN = Pattern.compile("server_port=(\\d+)", Pattern.CASE_INSENSITIVE);
        public int status;
        public HashMap<String, String> headers = new HashMap<String, String>();

        /**
         * Reads the status line and then header lines until a blank or very short line or end of
         * stream; any body after the blank line is left in the reader.
         */
        public static RtspResponse parse(BufferedReader parseClient) {
            RtspResponse rtspResponse = new RtspResponse();
            String commandLine = null;
            try {
                commandLine = parseClient.readLine();
                // End of stream before any line returns a response with status 0 and no headers.
                if(commandLine == null) { return rtspResponse; }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (commandLine != null && commandLine.length() > 0) {
                Logger.debug("l: " + commandLine.length() + ", c: " + commandLine);
                Matcher statusLine = STATUS_LINE_PATTERN.matcher(commandLine);
                if (statusLine.find()) {
                    if (statusLine.group(1) != null && !statusLine.group(1).equals("")) {
                        // The status stays 0 when the line does not match, and every caller treats
                        // 0 as a non-200 reply.
                        rtspResponse.status = Integer.parseInt(statusLine.group(1));
                    }
                }

                while (true) {
                    try {
                        commandLine = parseClient.readLine();
                        if(commandLine == null) { break; }
                        Logger.debug("l: " + commandLine.length() + ", c: " + commandLine);
                        // Lines of three characters or fewer end the header block; the blank line
                        // after the headers is the usual case.
                        if (commandLine.length() > 3) {
                            Matcher headerLine = HEADER_PATTERN.matcher(commandLine);
                            if (headerLine.find()) {
                                if (headerLine.group(1) != null && !headerLine.group(1).equals("")) {
                                    // Keys use Locale.US lower case so lookups like
                                    // "www-authenticate" work whatever case the receiver sends; a
                                    // repeated header keeps the last value.
                                    rtspResponse.headers.put(headerLine.group(1).toLowerCase(Locale.US), headerLine.group(2));
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error ends the header loop and returns what was parsed so far.
                        break;
                    }
                }
            }
            return rtspResponse;
        }
    }

}
