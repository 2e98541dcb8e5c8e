/*
 * Drives AirPlay receivers: audio goes through one RaopClient per receiver, while video, photos,
 * progress polls, seeking, pausing and stopping go as HTTP requests over one HttpSession per
 * receiver. Outcomes are reported to a StreamController2 or an AirPlayCallback. The public methods
 * check their arguments on the calling thread and then hand the network exchanges to a scheduled
 * executor, so most results arrive later through callbacks. Each exchange enqueues a request on
 * the receiver's session and takes the next response from it. A 401 answer is retried once with a
 * Digest Authorization header built by buildAuthHeader and md5Hex from the receiver's stored
 * password. retryCounts, guarded by lock, counts playback-info replies that carry no timing data,
 * and getProgress2 uses that count to decide when a video has ended.
 */
package unnamed;

import android.text.TextUtils;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AirPlayController
{
  /**
   * Created lazily by getInstance; the private constructor leaves that method as the only way to
   * obtain the controller.
   */
  private static AirPlayController       instance     = null;
  private final String                   TAG     = this.getClass().getSimpleName();

  /**
   * Holds one RAOP client per receiver. shareAudio and startAudioSession disconnect the existing
   * entry before scheduling its replacement, and stop removes the entry after disconnecting it.
   */
  private Map<String, RaopClient> audioClients        = Collections.synchronizedMap(new HashMap<String, RaopClient>());
  /**
   * Holds the HTTP sessions to the AirPlay port, keyed by AirPlayDevice.getID(). shareVideo2,
   * shareImage2 and stop replace a missing or closed entry with a new HttpSession. getProgress2,
   * seek, playPause and pauseStream send nothing when there is no entry.
   */
  private Map<String, HttpSession> videoClients       = new HashMap<String, HttpSession>();
  // saved session IDs
  private Map<String, String>            sessionIds        = Collections.synchronizedMap(new HashMap<String, String>());
  private Map<Integer, Boolean>          showRetry         = new HashMap<Integer, Boolean>();
  // saved retry counts for each controller so we can tell when playback ended
  private volatile Map<Integer, Integer> retryCounts      = new HashMap<Integer, Integer>();
  /**
   * Guards every read and write of retryCounts, both in getProgress2's executor task and in
   * shareVideo2's reset, so each check-then-update on a count happens as one step.
   */
  private        final Lock               lock              = new ReentrantLock();
  /**
   * Set after the first https source has gone through setupHttpsTrust, so the default socket
   * factory is replaced only on that first call.
   */
  private boolean          httpsConfigured = false;
  /**
   * Holds the default SSL socket factory as it was just before setupHttpsTrust replaced it.
   */
  private         SSLSocketFactory sslSocketFactory;

  /**
   * All HTTP exchanges and RAOP client creation run on this executor, so the public methods can
   * return before any receiver answers.
   */
  ScheduledExecutorService       executor    = new LoggingScheduledExecutor(4);

  static {
    // Registers an AirPlayStreamSource with ServiceFactory once, when the class is first loaded
    // and before any instance exists.
    AirPlayStreamSource apss = new AirPlayStreamSource();
    ServiceFactory.setInstance(apss);
  }

  private AirPlayController()
  {

  }

  /**
   * Returns the single controller, creating it on the first call.
   */
  protected static AirPlayController getInstance() {
    if (instance == null)
      instance = new AirPlayController();
    return instance;
  }

  public void shareMedia2(final MediaInfo mediaInfo, Device device, long resumeTimeLocalMilliSec, StreamController2 sc2) {

    // Null arguments and non-AirPlay devices are rejected on the caller's thread with
    // INVALID_ARGUMENTS, before any work is queued.
    if(mediaInfo == null || device == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    final StreamController2 controller = sc2;
    Logger.info("AirPlay shareMedia()");

    // The device must be a ManagedDevice wrapping an AirPlayDevice, or these casts throw
    // ClassCastException.
    ManagedDevice dv2 = (ManagedDevice)device;
    final AirPlayDevice airplayDevice = (AirPlayDevice)dv2.getDevice();

    // When the receiver has no resolved address, nothing is sent and no callback fires.
    if (airplayDevice.getInetAddress() != null) {
      MediaType2 mt = mediaInfo.getMediaType();
      // Only AUDIO, VIDEO and IMAGE are routed, and any other media type throws INVALID_ARGUMENTS.
      // Audio goes over RAOP; video and images go over the AirPlay HTTP port.
      switch (mt) {
        default:
          throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        case AUDIO:
          shareAudio(airplayDevice, mediaInfo, resumeTimeLocalMilliSec, controller);
          break;
        case VIDEO:
          shareVideo2(airplayDevice, mediaInfo, resumeTimeLocalMilliSec, controller);
          break;
        case IMAGE:
          shareImage2(airplayDevice, mediaInfo, controller);
          break;
      }
    }
  }

  /**
   * Install an SSL socket factory backed by the platform's default trust store
   */
  private void setupHttpsTrust() {
    // Keeps the current default factory before it is replaced below.
    sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    SSLContext sc = null;
    try {
      // A failure to obtain or initialise the context is raised as ExceptionInInitializerError.
      // That is an Error, so the IOException handler in proxyMediaStream does not catch it.
      sc = SSLContext.getInstance("SSL");
    } catch (GeneralSecurityException e) {
      // Should not happen
      throw new ExceptionInInitializerError(e);
    }

    try {
      // Null key managers and trust managers make the context use the platform defaults. The
      // resulting factory becomes the process-wide default for every later HttpsURLConnection, not
      // only for this controller.
      sc.init(null, null, new SecureRandom());
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
  }

  /**
   * Starts RAOP audio playback. It carries over the volume of the receiver's previous client, or
   * starts at 30 when there is none.
   */
  public void shareAudio(final AirPlayDevice airPlayDevice, final MediaInfo mediaInfo, final long resumeTimeLocalMilliSec, final StreamController2 sc2)
  {
    final StreamController2 controller = sc2;

    RaopClient rc = audioClients.get(airPlayDevice.getID());
    int volume = 30;
    if (rc != null) {
      volume = rc.getVolume();
      Logger.info("shareMusic before thread volume " + volume);
      // The old client is disconnected now, on the caller's thread, while its replacement is built
      // only 500 ms later on the executor.
      rc.disconnect();
    }

    final int initialVolume = volume;

    Logger.info("shareMusic before thread");
    // The new client is stored only after connectAsync is called. A control call in the gap before
    // that sees the disconnected old client, which is still in the map.
    executor.schedule(new Runnable() {
      @Override
      public void run() {
        Logger.info("Creating RAOPClient");
        RaopClient raopClient = new RaopClient(airPlayDevice, mediaInfo, controller, resumeTimeLocalMilliSec, initialVolume);
        raopClient.connectAsync();

        audioClients.put(airPlayDevice.getID(), raopClient);
        Logger.info("storing RAOPClient");
      }
    }, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * Probes whether the receiver accepts the stored password by sending POST /stop. It reports
   * onSuccess for a 200 reply, or for an authenticated retry that returns neither 401 nor nothing.
   * Every other outcome reports onFailure.
   */
  public void checkPassword(final AirPlayDevice airPlayDevice, final AirPlayCallback callback){

    if(airPlayDevice == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!airPlayDevice.getDeviceType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    // Reuses the receiver's open video session if there is one; otherwise it creates a temporary
    // session that is never put into videoClients.
    HttpSession session = videoClients.get(airPlayDevice.getID());
    if (session == null || session.isClosed()) {
      session = new HttpSession(airPlayDevice.getInetAddress(), airPlayDevice.getAirPlayPort());
    }
    final HttpSession finalSession = session;
    // This is true only for that temporary session, since it is the one object not found in the
    // map. The finally block below closes it on every path, while a shared session is closed only
    // on failure paths.
    final boolean ownSession = finalSession != videoClients.get(airPlayDevice.getID());

    // Port 0 means the receiver offers no AirPlay HTTP service. The session is closed and the
    // failure is reported on the caller's thread, without using the executor.
    if (airPlayDevice.getAirPlayPort() == 0) {
      finalSession.close();
      callback.onFailure();
    } else {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            Logger.info("Executing play post to check password");
            // A fresh random ID serves as both asset key and session ID for this one-off probe; it
            // is not stored in sessionIds.
            String sessId = UUID.randomUUID().toString();
            HttpRequest request = new HttpRequest("POST", "/stop");
            request.getRequestHeaders().setProperty("X-Apple-AssetKey", sessId);
            request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
            request.getRequestHeaders().setProperty("X-Apple-Session-ID", sessId);

            Logger.info("Calling sendRequest in password check");
            finalSession.enqueueRequest(request);

            Logger.info("Calling receiveResponse in passwordCheck");
            // A null response falls through to the final else branch and is reported as a failure.
            HttpResponse2 httpResponse = finalSession.takeResponse();
            Logger.info("Response received");
            Logger.info("Response status is %s", httpResponse != null ? httpResponse.status : null);
            // Status lines are tested by substring, so any status line containing 401 takes the
            // password path.
            if (httpResponse != null && httpResponse.status.contains("401")) {
              // Without a stored password the 401 challenge cannot be answered, so the probe fails
              // at once.
              if (TextUtils.isEmpty(airPlayDevice.getPassword())) {
                Logger.info("Password required onResponse 401/ with password");
                callback.onFailure();
                finalSession.close();
              } else {
                Logger.info("Password required onResponse 401/ with password");

                String authHeader;
                try {
                  // The challenge's realm and nonce become a Digest header, and the same request
                  // object is then resent with that header added.
                  authHeader = buildAuthHeader("/stop", httpResponse.headers.getProperty("www-authenticate"), airPlayDevice.getPassword(), "POST");
                }catch(UnsupportedEncodingException e){
                  callback.onFailure();
                  finalSession.close();
                  return;
                }

                request.getRequestHeaders().setProperty("Authorization", authHeader);

                Logger.info("Sending second request with password");
                finalSession.enqueueRequest(request);
                HttpResponse2 httpResponse2 = finalSession.takeResponse();

                Logger.info("Response status with password is %s", httpResponse2 != null ? httpResponse2.status : null);
                // A null second response counts as a failure, just like a second 401.
                if (httpResponse2 == null || httpResponse2.status.contains("401")) {
                  Logger.info("Password required onResponse 401/ with password fail");
                  callback.onFailure();
                  finalSession.close();
                } else {
                  callback.onSuccess();
                }

              }
            } else {
              if (httpResponse != null && httpResponse.status.contains("200")) {
                callback.onSuccess();
              } else {
                Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
                Logger.info("Closing airplayhttpsession because non-ok response");
                callback.onFailure();
                finalSession.close();
              }
            }
          } finally {
            // The probe closes a session it opened itself on every path, including success.
            if (ownSession) {
              finalSession.close();
            }
          }
        }
      });
    }
  }

  /**
   * Checks the receiver's audio password. The previous RaopClient is disconnected, and 500 ms
   * later on the executor a new one runs checkPassword with the callback and is stored for the
   * receiver.
   */
  public void startAudioSession(final AirPlayDevice airPlayDevice, final AirPlayCallback callback)
  {
    RaopClient rc = audioClients.get(airPlayDevice.getID());
    if (rc != null) {
      rc.disconnect();
    }

    Logger.info("shareMusic before thread");
    executor.schedule(new Runnable() {
      @Override
      public void run() {
        Logger.info("Creating RAOPClient");

        RaopClient raopClient = new RaopClient(airPlayDevice);
        raopClient.checkPassword(callback);

        audioClients.put(airPlayDevice.getID(), raopClient);
        Logger.info("storing RAOPClient");
      }
    }, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * Asks the receiver to play a URL sent in a binary plist with POST /play. Local media is exposed
   * through MediaServer and its stream URL is sent; remote media sends its own URI. Success is
   * reported with onPlaybackStarted and failures with a ReceiverError.
   */
  public void shareVideo2(final AirPlayDevice airPlayDevice, final MediaInfo mediaInfo, final long resumeTimeLocalMilliSec, final StreamController2 sc2){

    final StreamController2 finalWrapper = sc2;
    if(airPlayDevice == null  || mediaInfo == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!airPlayDevice.getDeviceType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    HttpSession session = videoClients.get(airPlayDevice.getID());
    // Unlike checkPassword, this stores a newly created session, so later progress, seek, pause
    // and stop calls reuse it.
    if (session == null || session.isClosed()) {
      session = new HttpSession(airPlayDevice.getInetAddress(), airPlayDevice.getAirPlayPort());
      videoClients.put(airPlayDevice.getID(), session);
    }
    final HttpSession finalSession = session;

    // The port 0 error is reported on the caller's thread before anything is queued.
    if (airPlayDevice.getAirPlayPort() == 0) {
      finalWrapper.onPlaybackError(finalWrapper, ReceiverError.VIDEO_STREAMING_NOT_SUPPORTED);
      finalSession.close();
    } else {
      Logger.info("shareVideo()");
      executor.execute(new Runnable() {
        @Override
        public void run() {
          String mediaFile = "";
          if (mediaInfo.getSourceType().equals(SourceType.LOCAL)) {
            try {
              // The receiver's address is allowed on the local MediaServer before the stream URL
              // is built, so the receiver can fetch the media from this device.
              MediaServer.getInstance().allowHost(airPlayDevice.getInetAddress().getHostAddress());
              mediaFile = MediaServer.getInstance().getStreamUrl(mediaInfo);
            } catch (ContextException e) {
              e.printStackTrace();
              finalWrapper.onPlaybackError(finalWrapper, ReceiverError.LOAD_MEDIA_ERROR);
              return;
            }
          } else
          {
            mediaFile = mediaInfo.getUri();
          }

          String sessId = UUID.randomUUID().toString();
          // The ID is recorded per receiver so that getProgress2 sends the same X-Apple-Session-ID
          // when it polls playback-info.
          sessionIds.put(airPlayDevice.getID(), sessId);

          NSDictionary plist = new NSDictionary();
          plist.put("Content-Location", new NSString(mediaFile));
          plist.put("Start-Position", 0.0);
          byte[] plistData = null;
          try {
            // The binary plist form matches the application/x-apple-binary-plist Content-Type set
            // on the request below.
            plistData = BinaryPropertyListWriter.writeToArray(plist);
          } catch (IOException e) {
            Logger.error("Error: " + e.getMessage());
          }

          HttpRequest request = new HttpRequest("POST", "/play");
          request.getRequestHeaders().setProperty("X-Apple-AssetKey", sessId);
          request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
          request.getRequestHeaders().setProperty("X-Apple-Session-ID", sessId);
          request.getRequestHeaders().setProperty("Content-Type", "application/x-apple-binary-plist");

          request.setData(new ByteArrayInputStream(plistData), plistData.length);

          finalSession.enqueueRequest(request);
          HttpResponse2 httpResponse = finalSession.takeResponse();
          // A 401 is retried once with Digest credentials. If no password is stored,
          // PASSWORD_REQUIRED is reported and the session is closed.
          if (httpResponse != null && httpResponse.status.contains("401")) {
            if (TextUtils.isEmpty(airPlayDevice.getPassword())) {
              Logger.info("Password required onResponse 401/ with password");
              finalWrapper.onPlaybackError(finalWrapper, ReceiverError.PASSWORD_REQUIRED);
              finalSession.close();
            } else {
              Logger.info("Password required onResponse 401/ with password");

              String authHeader;
              try {
                authHeader = buildAuthHeader("/play", httpResponse.headers.getProperty("www-authenticate"), airPlayDevice.getPassword(), "POST");
              }catch(UnsupportedEncodingException e){
                finalWrapper.onPlaybackError(finalWrapper, ReceiverError.LOAD_MEDIA_ERROR);
                finalSession.close();
                return;
              }

              request.getRequestHeaders().setProperty("Authorization", authHeader);

              // The body is set again from the same plist bytes so that the resent request carries
              // a fresh stream that starts at the beginning.
              request.setData(new ByteArrayInputStream(plistData), plistData.length);

              finalSession.enqueueRequest(request);
              HttpResponse2 httpResponse2 = finalSession.takeResponse();

              // A null second response is reported as LOAD_MEDIA_ERROR without closing the
              // session, while a second 401 also closes it.
              if (httpResponse2 == null) {
                finalWrapper.onPlaybackError(finalWrapper, ReceiverError.LOAD_MEDIA_ERROR);
              } else if (httpResponse2.status.contains("401")) {
                Logger.info("Password required onResponse 401/ with password fail");
                finalWrapper.onPlaybackError(finalWrapper, ReceiverError.INVALID_PASSWORD);
                finalSession.close();
              } else {
                finalWrapper.onPlaybackStarted(finalWrapper, null);
              }
            }
          } else {
            // No response, or any status other than 200, is reported as LOAD_MEDIA_ERROR and
            // closes the session, so the next share opens a new one.
            if (httpResponse != null && httpResponse.status.contains("200")) {
              finalWrapper.onPlaybackStarted(finalWrapper, null);
            } else {
              Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
              Logger.info("Closing airplayhttpsession because non-ok response");
              finalWrapper.onPlaybackError(finalWrapper, ReceiverError.LOAD_MEDIA_ERROR);
              finalSession.close();
            }
          }
        }
      });

      lock.lock();
      try {
        // This runs on the caller's thread right after the play task is queued. getProgress2
        // therefore counts empty replies for this video from zero.
        retryCounts.remove(finalWrapper.getID());
      } finally {
        lock.unlock();
      }
    }
  }


  /**
   * Loads the media data into the request body, either from an HTTP/HTTPS URL or from a local file.
   *
   * @param request  HttpRequest that we will be sending to the AppleTV
   * @param mediaInfo  data object containing information on user's selected image
   * @throws ContextException  if the local file cannot be found or an http source cannot be fetched
   */
  private void proxyMediaStream(HttpRequest request, MediaInfo mediaInfo) throws ContextException {
    if (mediaInfo.getUri().startsWith("http://")) {
      try {
        URL url = new URL(mediaInfo.getUri());
        // Create connection
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Logger.info("airplay proxying url:%s", url);

        // Get Length of the content.
        String contentLength = connection.getHeaderField("Content-Length");

        Logger.info("Image Content-Length:%s", contentLength);

        // A missing Content-Length gives a declared body length of 0.
        int len = !TextUtils.isEmpty(contentLength) ? Integer.parseInt(contentLength) : 0;

        // Nothing is buffered here: the connection's input stream itself becomes the request body.
        request.setData(connection.getInputStream(), len);
      } catch (IOException e) {
        e.printStackTrace();
        throw new ContextException(StreamingError.FILE_NOT_FOUND);
      }
    } else if (mediaInfo.getUri().startsWith("https://")) {
      // Https file proxy via Airplay:

      Logger.info("Serving https photo to airplay");

      // The default HTTPS socket factory is replaced once, on the first https source, and
      // httpsConfigured keeps later photos from repeating that step.
      if (!httpsConfigured) {
        Logger.info("Setting up HTTPS cert stuff");
        setupHttpsTrust();
        httpsConfigured = true;
      }

      try {
        // Create connection
        URL url = new URL(mediaInfo.getUri());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Logger.info("airplay proxying url:%s", url);

        // Get Length of the content.
        String contentLength = connection.getHeaderField("Content-Length");

        Logger.info("Image Content-Length:%s", contentLength);

        int len = 0;
        if (!TextUtils.isEmpty(contentLength))
          len = Integer.parseInt(contentLength);

        request.setData(connection.getInputStream(), len);
      } catch (IOException e) {
        Logger.error("Problem when opening SSL socket to fetch photo", e);
        throw new ContextException(StreamingError.FILE_NOT_FOUND);
      }
    } else {
      // Local file proxy
      URI uri;
      try {

        uri = new URI(mediaInfo.getUri().replace(" ", "%20"));
      } catch (URISyntaxException urise) {
        Logger.error(urise, "Failed to convert file URI string into URI");
        throw new ContextException(StreamingError.FILE_NOT_FOUND);
      }

      File file;
      try {
        // File(URI) throws IllegalArgumentException for a URI that is not an absolute,
        // hierarchical file: URI, or that has an authority, query or fragment. All of these become
        // FILE_NOT_FOUND.
        file = new File(uri);
      } catch (IllegalArgumentException e) {
        Logger.error(e, "Invalid file URI");
        throw new ContextException(StreamingError.FILE_NOT_FOUND);
      }
      if (file != null && file.exists()) {
        try {
          // The file's size on disk is passed as the body length along with a stream over the
          // file.
          request.setData(new FileInputStream(file), (int) file.length());
        } catch (FileNotFoundException e) {
          throw new ContextException(StreamingError.FILE_NOT_FOUND);
        }
      } else {
        throw new ContextException(StreamingError.FILE_NOT_FOUND);
      }
    }
  }


  /**
   * Sends a photo to the receiver with PUT /photo, its body loaded by proxyMediaStream from the
   * source URL or local file. Only failures are reported back to the controller; a successful
   * upload triggers no callback.
   */
  public void shareImage2(final AirPlayDevice airPlayDevice, final MediaInfo mediaInfo, final StreamController2 sc2)
  {
    final StreamController2 sc2wrapped = sc2;

    if(airPlayDevice == null  || mediaInfo == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!airPlayDevice.getDeviceType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }
    // Port 0 is reported before any session is created or stored.
    if (airPlayDevice.getAirPlayPort() == 0) {
      sc2.onPlaybackError(sc2wrapped, ReceiverError.VIDEO_STREAMING_NOT_SUPPORTED);
      return;
    }
    Logger.info("AirPlay shareImage()");
    HttpSession session = videoClients.get(airPlayDevice.getID());
    if (session == null || session.isClosed()) {
      session = new HttpSession(airPlayDevice.getInetAddress(), airPlayDevice.getAirPlayPort());
      videoClients.put(airPlayDevice.getID(), session);
    }

    final HttpSession finalSession = session;

    executor.execute(new Runnable() {
      @Override
      public void run() {
        HttpRequest request = new HttpRequest("PUT", "/photo");
        String sessId = UUID.randomUUID().toString();
        // The session ID is saved for later playback-info polling, while a second random ID below
        // names the photo itself.
        sessionIds.put(airPlayDevice.getID(), sessId);
        // Unique identifier for the photo.
        String assetId = UUID.randomUUID().toString();

        request.getRequestHeaders().setProperty("X-Apple-AssetKey", assetId);
        request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
        request.getRequestHeaders().setProperty("X-Apple-Session-ID", sessId);

        try {
          // If the body cannot be loaded, the task ends with LOAD_MEDIA_ERROR before anything is
          // sent, and the session stays open.
          proxyMediaStream(request, mediaInfo);
        } catch (ContextException e) {
          sc2.onPlaybackError(sc2wrapped, ReceiverError.LOAD_MEDIA_ERROR);
          return;
        }

        finalSession.enqueueRequest(request);
        HttpResponse2 httpResponse = finalSession.takeResponse();
        Logger.info("First response statusline is " + (httpResponse != null ? httpResponse.status : null));

        if (httpResponse != null && httpResponse.status.contains("401")) {
          if (TextUtils.isEmpty(airPlayDevice.getPassword())) {
            sc2.onPlaybackError(sc2wrapped, ReceiverError.PASSWORD_REQUIRED);
            finalSession.close();
          } else {

            String authHeader;
            try {
              authHeader = buildAuthHeader("/photo", httpResponse.headers.getProperty("www-authenticate"), airPlayDevice.getPassword(),
                  "PUT");
            } catch (UnsupportedEncodingException e) {
              Logger.error("Error when creating HTTP auth line for AppleTV", e);
              sc2.onPlaybackError(sc2wrapped, ReceiverError.LOAD_MEDIA_ERROR);
              finalSession.close();
              return;
            }

            request.getRequestHeaders().setProperty("Authorization", authHeader);

            try {
              // The body is loaded again from its source so that the authenticated retry carries
              // its own stream.
              proxyMediaStream(request, mediaInfo);
            } catch (ContextException e) {
              sc2.onPlaybackError(sc2wrapped, ReceiverError.LOAD_MEDIA_ERROR);
              return;
            }
            finalSession.enqueueRequest(request);
            HttpResponse2 httpResponse2 = finalSession.takeResponse();
            Logger.info("Second response status is " + (httpResponse2 != null ? httpResponse2.status : null));

            // A second response that is neither null nor 401 is treated as success, and nothing is
            // reported.
            if (httpResponse2 == null) {
              sc2.onPlaybackError(sc2wrapped, ReceiverError.LOAD_MEDIA_ERROR);
            } else if (httpResponse2.status.contains("401")) {
              Logger.info("Password required onResponse 401/ with password fail");
              sc2.onPlaybackError(sc2wrapped, ReceiverError.INVALID_PASSWORD);
              finalSession.close();
            }
          }
        } else if (httpResponse == null || !httpResponse.status.contains("200")) {
          Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
          Logger.info(String.valueOf(httpResponse));
          Logger.info("Closing airplayhttpsession because non-ok response");
          sc2.onPlaybackError(sc2wrapped, ReceiverError.LOAD_MEDIA_ERROR);
          finalSession.close();
        }
      }
    });
  }

  /**
   * Only audio playback has a volume path here; for video or images the call returns after its
   * checks.
   */
  public void setVolumeLevel(StreamController2 sc2, Device device, int percent)
  {

    if (sc2 == null || device == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if(sc2.getMediaInfo().getMediaType() == MediaType2.AUDIO) {
      RaopClient rc = audioClients.get(device.getAddress());
      // Maps a percentage onto the RAOP decibel range: 100 gives 0, 50 gives -15, and 0 gives -30.
      double airplayDbVolume = percent * 0.30 - 30;

      if (rc != null) {
        rc.setVolume(airplayDbVolume);
      }
    }
  }

  /**
   * Reports duration and position to the controller when onResponse is true. Audio values come
   * from the RaopClient, and other media types send GET /playback-info to the receiver. For
   * non-audio media, each parsed reply also updates the count that decides when onPlaybackFinished
   * fires.
   */
  public void getProgress2(Device device, StreamController2 sc2, boolean onResponse){

    final StreamController2 finalSc2 = sc2;
    final boolean onResponseFinal = onResponse;

    Logger.info("getProgress(do_update=%s)", onResponse);

    if(sc2 == null || device == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if(sc2.getMediaInfo().getMediaType() == MediaType2.AUDIO){

      RaopClient rc = audioClients.get(device.getAddress());
      // When onResponse is false, the audio branch does nothing at all.
      if(rc != null && onResponse == true) {
        // our handler expects the duration back in milliseconds
        sc2.onDurationChanged(rc.getDuration()*1000L);
        sc2.onPositionChanged(rc.getProgress()*1000);
      }
    } else {
      // Not audio
      ManagedDevice dv2 = (ManagedDevice)device;
      final AirPlayDevice airPlayDevice = (AirPlayDevice)dv2.getDevice();

      // Reuses the ID saved by shareVideo2 or shareImage2. If none exists, one is generated and
      // stored so that later polls send the same ID.
      String sessId = sessionIds.get(airPlayDevice.getID());
      if (sessId == null) {
        sessId = UUID.randomUUID().toString();
        sessionIds.put(airPlayDevice.getID(), sessId);
      }
      final String finalSessionId = sessId;

      HttpSession session = videoClients.get(airPlayDevice.getID());
      final HttpSession finalSession = session;

      // Without a session from an earlier share or stop, nothing is polled.
      if (finalSession != null) {

        executor.execute(new Runnable() {

          @Override
          public void run() {
            HttpRequest request = new HttpRequest("GET", "/playback-info");
            request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
            request.getRequestHeaders().setProperty("X-Apple-Session-ID", finalSessionId);
            finalSession.enqueueRequest(request);
            HttpResponse2 httpResponse = finalSession.takeResponse();
            if (httpResponse != null && httpResponse.status != null && httpResponse.status.contains("200")) {
              if (httpResponse.data != null) {
                try {
                  // PropertyListParser detects the plist format itself, so both binary and XML
                  // bodies are read here.
                  NSDictionary dict = (NSDictionary)PropertyListParser.parse(httpResponse.data);

                  if(dict == null)
                  {
                    return;
                  }
                  int controllerId = finalSc2.getID();
                  long durationMilisec = -1;
                  long progressMilisec = -1;
                  if (dict.containsKey("duration")) {
                    // The plist number is truncated to a whole value before it is scaled by 1000,
                    // so a duration of 125.7 is reported as 125000.
                    durationMilisec = (long)((NSNumber)dict.objectForKey("duration")).doubleValue();
                    if(onResponseFinal == true)
                      finalSc2.onDurationChanged(durationMilisec * 1000);
                    Logger.info("duration=%d", durationMilisec);
                  }
                  if (dict.containsKey("position")) {
                    progressMilisec = (long)((NSNumber)dict.objectForKey("position")).doubleValue();
                    if(onResponseFinal == true)
                      finalSc2.onPositionChanged(progressMilisec * 1000);
                    Logger.info("progress=%d", progressMilisec);
                  }
                  Logger.info("duration=%d, progress=%d", durationMilisec, progressMilisec);

                  // Decide when we are finished
                  if(durationMilisec == -1 && progressMilisec == -1) {
                    // no duration or position data available
                    boolean finished;
                    lock.lock();
                    try {
                      // Finishing needs a stored count of at least 20 and a poll with onResponse
                      // true. After data has been seen the count sits at 18, so three empty
                      // onResponse replies in a row end playback: 18 to 19, 19 to 20, then 20
                      // finishes. A controller that never reported data starts from 0 and needs 21
                      // empty replies.
                      finished = retryCounts.containsKey(controllerId) && retryCounts.get(controllerId) >= 20 && onResponseFinal;
                      if(finished) {
                        // The entry is dropped once playback has finished, so a later poll starts
                        // counting from 0 again.
                        retryCounts.remove(controllerId);
                      } else {
                        int curCount = 0;
                        if (retryCounts.containsKey(controllerId))
                          curCount = retryCounts.get(controllerId);
                        retryCounts.put(controllerId, curCount + 1);
                      }
                    } finally {
                      lock.unlock();
                    }
                    if(finished) {
                      // The callback runs only after the lock has been released.
                      finalSc2.onPlaybackFinished(finalSc2, null);
                    }
                  } else {
                    // we have duration or position.  Apparently video is playing.
                    // Reset retry count.
                    lock.lock();
                    try {
                      // Any reply with a duration or position sets the count to 18 rather than 0.
                      // This leaves only a short run of empty replies before playback counts as
                      // finished.
                      retryCounts.put(controllerId, 18);
                    } finally {
                      lock.unlock();
                    }
                  }
                } catch (ParserConfigurationException e) {
                  // A failed parse is printed and the poll is dropped; no count changes and no
                  // callback fires.
                  e.printStackTrace();
                } catch (IOException e) {
                  e.printStackTrace();
                } catch (SAXException e) {
                  e.printStackTrace();
                } catch (PropertyListFormatException e) {
                  e.printStackTrace();
                } catch (ParseException e) {
                  e.printStackTrace();
                } catch (IllegalArgumentException e) {
                  e.printStackTrace();
                }
              }
            } else {
              // A reply other than 200 leaves the session open and the counts untouched.
              Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
            }
          }
        });
      }
    }
  }

  /**
   * Reports the RAOP client's volume for audio playback. Other media types, or a receiver with no
   * stored client, get no callback.
   */
  public void getVolume(Device device, StreamController2 sc2){

    if(sc2 == null || device == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if(sc2.getMediaInfo().getMediaType() == MediaType2.AUDIO) {
      RaopClient rc = audioClients.get(device.getAddress());
      if (rc != null)
        sc2.onVolumeChanged(rc.getVolume());
    }
  }

  /**
   * Audio seeks go to the RaopClient, which returns -1 when the media cannot be seeked. Video
   * sends POST /scrub with the position in the query over the receiver's session. Images are
   * ignored.
   */
  public void seek(MediaSource2 mediaSource, Device device, int newPositionSeconds){
    if(mediaSource == null || device == null)
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if(mediaSource.getMediaInfo().getMediaType() == MediaType2.AUDIO) {
      RaopClient rc = audioClients.get(device.getAddress());
      if(rc != null) {
        int ret = rc.seek(newPositionSeconds);
        if(ret == -1) {
          // Reporting SEEK_ERROR needs mediaSource to also be a StreamController2; otherwise this
          // cast throws ClassCastException.
          final StreamController2 finalSc2 = (StreamController2) mediaSource;
          Logger.info("Airplay audio seek not supported with this media");
          finalSc2.onPlaybackError(finalSc2, ReceiverError.SEEK_ERROR);
        }
      }
    } else if(mediaSource.getMediaInfo().getMediaType() == MediaType2.VIDEO) {
      ManagedDevice dv2 = (ManagedDevice)device;
      final AirPlayDevice airPlayDevice = (AirPlayDevice)dv2.getDevice();
      // The position, in seconds, goes into the query exactly as given.
      final String path = "/scrub?position=" + newPositionSeconds;
      HttpSession session = videoClients.get(airPlayDevice.getID());
      final HttpSession finalSession = session;
      if (finalSession != null) {
        executor.execute(new Runnable() {
          @Override
          public void run() {

            HttpRequest request = new HttpRequest("POST", path);
            request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
            finalSession.enqueueRequest(request);
            HttpResponse2 httpResponse = finalSession.takeResponse();
            // A failed scrub is only logged; the controller is not told and the session stays
            // open.
            if (httpResponse == null || !httpResponse.status.contains("200")) {
              Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
            }

          }
        });
      }
    }

  }

  /**
   * Toggles video playback by first reading the receiver's rate from /playback-info and then
   * asking pauseStream for the opposite state. Audio is toggled inside the RaopClient instead.
   */
  public void playPause(final StreamController2 sc2, Device device) {

    Logger.info("Airplay playPause");

    if(sc2 == null || device == null) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if (!device.getType().equals(DeviceType.AIRPLAY)) {
      throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
    }

    if (sc2.getMediaInfo().getMediaType() == MediaType2.AUDIO) {

      RaopClient rc = audioClients.get(device.getAddress());
      Logger.info("Airplay RAOP playPause");

      if (rc != null) {
        rc.togglePause(sc2);
      }
    } else if(sc2.getMediaInfo().getMediaType() == MediaType2.VIDEO){
      ManagedDevice dv2 = (ManagedDevice) device;
      final AirPlayDevice airPlayDevice = (AirPlayDevice) dv2.getDevice();

      HttpSession session = videoClients.get(airPlayDevice.getID());
      final HttpSession finalSession = session;
      if (finalSession != null) {
        executor.execute(new Runnable() {
          @Override
          public void run() {

            HttpRequest request = new HttpRequest("GET", "/playback-info");
            request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
            finalSession.enqueueRequest(request);
            HttpResponse2 httpResponse = finalSession.takeResponse();
            if (httpResponse != null && httpResponse.status.contains("200")) {
              if (httpResponse.data != null) {
                try {
                  NSDictionary dict = (NSDictionary) PropertyListParser.parse(httpResponse.data);
                  // Without a rate key nothing changes and no callback fires.
                  if (dict != null && dict.containsKey("rate")) {
                    boolean isPlaying = ((NSNumber) dict.objectForKey("rate")).doubleValue() > 0;
                    // A rate above 0 means the video is playing, so it is paused with rate 0. A
                    // rate of 0 or below resumes it at rate 1.
                    if(isPlaying) {
                      pauseStream(sc2, airPlayDevice, false);
                    }else{
                      pauseStream(sc2, airPlayDevice, true);
                    }
                  }
                } catch (ParserConfigurationException e) {
                  e.printStackTrace();
                } catch (IOException e) {
                  e.printStackTrace();
                } catch (SAXException e) {
                  e.printStackTrace();
                } catch (PropertyListFormatException e) {
                  e.printStackTrace();
                } catch (ParseException e) {
                  e.printStackTrace();
                }
              }
            } else {
              // A failed status poll closes the session; shareVideo2, shareImage2 and stop replace
              // a closed session on their next call.
              Logger.error("response status is not 200 OK! " + (httpResponse != null ? httpResponse.status : null));
              Logger.info("Closing airplayhttpsession because non-ok response");
              finalSession.close();
            }
          }
        });
      }
    }
  }

  /**
   * Sends POST /rate with 1.00000 to play or 0.00000 to pause, from a separate executor task. On a
   * 200 reply it reports onPlaybackStarted or onPlaybackPaused to match the requested state.
   */
  private void pauseStream(final StreamController2 sc2, final AirPlayDevice airPlayDevice, final boolean playNow) {

      Logger.info("Pausing stream " + playNow);
      String urlpath = playNow ? "/rate?value=1.00000" : "/rate?value=0.00000";
      HttpSession session = videoClients.get(airPlayDevice.getID());
      final String path = urlpath;
      final HttpSession finalSession = session;
      if (finalSession != null) {
        executor.execute(new Runnable() {
          @Override
          public void run() {

            HttpRequest request = new HttpRequest("POST", path);
            request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
            finalSession.enqueueRequest(request);
            HttpResponse2 httpResponse = finalSession.takeResponse();
            // A missing response or status line reports PLAY_ERROR or PAUSE_ERROR to match the
            // requested state, and closes the session.
            if (httpResponse == null || httpResponse.status == null) {
              if (playNow) {
                sc2.onPlaybackError(sc2, ReceiverError.PLAY_ERROR);
              } else {
                sc2.onPlaybackError(sc2, ReceiverError.PAUSE_ERROR);
              }
              Logger.info("Closing airplayhttpsession because response status was null");
              finalSession.close();
            } else if (httpResponse.status.contains("200")) {
              if (playNow) {
                sc2.onPlaybackStarted(sc2, null);
              } else {
                sc2.onPlaybackPaused(sc2, null);
              }
            } else {
              // Any other status closes the session without notifying the controller.
              Logger.error("response status is not 200 OK! " + httpResponse.status);
              Logger.info("Closing airplayhttpsession because non-ok response");
              finalSession.close();
            }
          }
        });
      }
  }

  /**
   * Audio stops at once: the RaopClient is disconnected and removed, and onPlaybackStopped is
   * reported on the caller's thread. Video sends POST /stop on the executor, with one Digest retry
   * after a 401.
   */
  public void stop(final StreamController2 sc2, Device device) {

    // The device is unwrapped before the media type is checked, so even an audio stop needs a
    // ManagedDevice that wraps an AirPlayDevice.
    ManagedDevice dv2 = (ManagedDevice) device;
    final AirPlayDevice airPlayDevice = (AirPlayDevice)dv2.getDevice();

    if (sc2.getMediaInfo().getMediaType() == MediaType2.AUDIO) {
      Logger.info("Airplay Audio stop");
      RaopClient rc = audioClients.get(device.getAddress());
      // With no stored client, no stop callback is sent.
      if (rc != null) {

        rc.disconnect();
        audioClients.remove(device.getAddress());
        sc2.onPlaybackStopped(sc2, null);
      }
    } else {
      HttpSession session = videoClients.get(airPlayDevice.getID());
      // A missing or closed session is replaced.
      if (session == null || session.isClosed()) {
        session = new HttpSession(airPlayDevice.getInetAddress(), airPlayDevice.getAirPlayPort());
        videoClients.put(airPlayDevice.getID(), session);
      }
      final HttpSession finalSession = session;

      executor.execute(new Runnable() {

        @Override
        public void run() {
          HttpRequest request = new HttpRequest("POST", "/stop");
          request.getRequestHeaders().setProperty("User-Agent", "MediaControl/1.0");
          finalSession.enqueueRequest(request);
          HttpResponse2 httpResponse = finalSession.takeResponse();
          try {
            // A 401 is retried once with a Digest header. If the challenge header lookup yields
            // null, buildAuthHeader's split throws NullPointerException, which the outer catch
            // reports as STOP_ERROR.
            if (httpResponse != null && httpResponse.status.contains("401")) {
              Logger.info("Password required onResponse 401/ with password");

              String authHeader;
              try {
                authHeader = buildAuthHeader("/stop", httpResponse.headers.getProperty("www-authenticate"), airPlayDevice.getPassword(), "POST");
              }catch(UnsupportedEncodingException e){
                sc2.onPlaybackError(sc2, ReceiverError.LOAD_MEDIA_ERROR);
                finalSession.close();
                return;
              }

              request.getRequestHeaders().setProperty("Authorization", authHeader);

              // The saved session ID is dropped here, so a later getProgress2 call generates a new
              // one.
              sessionIds.remove(airPlayDevice.getID());

              finalSession.enqueueRequest(request);
              HttpResponse2 httpResponse2 = finalSession.takeResponse();
              // A null second response counts as stopped; only a second 401 is reported as
              // INVALID_PASSWORD.
              if (httpResponse2 != null && httpResponse2.status.contains("401")) {
                Logger.info("Password required onResponse 401/ with password fail");
                sc2.onPlaybackError(sc2, ReceiverError.INVALID_PASSWORD);
                Logger.info("Closing airplayhttpsession because password not ok");
                finalSession.close();
              } else {
                sc2.onPlaybackStopped(sc2, null);
              }
            } else if (httpResponse != null && !httpResponse.status.contains("200")) {
              Logger.error("response status is not 200 OK! " + httpResponse.status);
              sc2.onPlaybackError(sc2, ReceiverError.STOP_ERROR);
              Logger.info("Closing airplayhttpsession because non-ok response");
              finalSession.close();
            } else {
              sc2.onPlaybackStopped(sc2, null);
            }
          } catch (NullPointerException npe) {
            Logger.info(npe.toString());
            sc2.onPlaybackError(sc2, ReceiverError.STOP_ERROR);

            Logger.info("Closing airplayhttpsession because nullptr in stopWithPassword");
            finalSession.close();
          }
        }
      });
    }
  }

  /**
   * Build the HTTP Authorization header, used for password protected AirPlay streaming
   *
   * @param url           portion of the URL
   * @param authenticate  value of the WWW-Authenticate header
   * @param httpMethod    (POST, PUT)
   * @return header
   */
  public String buildAuthHeader(String url, String authenticate, String password, String httpMethod) throws UnsupportedEncodingException {

    String nonce = null;
    String realm = null;
    // The challenge is split on spaces and each token is matched by substring. For Digest
    // realm="airplay", nonce="abc" the tokens realm="airplay", and nonce="abc" give realm airplay
    // and nonce abc. A field that is missing stays null and is written into the header as null.
    String[] space = authenticate.split(" ");
    for (int i = 0; i < space.length; i++) {
      if (space[i].contains("realm")) {
        String[] equal = space[i].split("=");
        realm = equal[1].replace("\"", "").replace(",", "");
      } else if (space[i].contains("nonce")) {
        // The split limit of 2 keeps any = sign inside the nonce value, and only quotes are
        // stripped from it.
        String[] equal = space[i].split("=", 2);
        nonce = equal[1].replace("\"", "");
      }
    }

    System.out.println("Realm " + realm + ": Nonce " + nonce);

    String response = null;
    try {
      // Computes the Digest response without qop. HA1 is MD5 of username:realm:password with the
      // fixed username AirPlay, HA2 is MD5 of method:uri, and the response is MD5 of
      // HA1:nonce:HA2, all as lowercase hex.
      String ha1 = md5Hex("AirPlay:" + realm + ":" + password);
      String ha2 = md5Hex(httpMethod + ":" + url);
      String combined = ha1 + ":" + nonce + ":" + ha2;
      response = md5Hex(combined);
      System.out.println("Response is " + response);
    } catch (NoSuchAlgorithmException e) {
      // If MD5 is unavailable, response stays null and the header carries response="null".
      e.printStackTrace();
    }

    String authenticationHeader = "Authorization";
    String authenticationValue = "Digest username=\"AirPlay\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + url +
        "\", response=\"" + response + "\"";

    // Only the value is returned; callers set it under the Authorization header name themselves.
    String[] authHeader = new String[2];
    authHeader[0] = authenticationHeader;
    authHeader[1] = authenticationValue;

    System.out.println("Auth header is " + authHeader[1]);
    return authHeader[1];

  }

  /**
   * Create an MD5 hash
   * @param input input
   * @return hashed string
   */
  public String md5Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    byte[] bytesOfMessage = input.getBytes("UTF-8");
    byte[] digest = MessageDigest.getInstance("MD5").digest(bytesOfMessage);
    StringBuffer hexString = new StringBuffer();
    for (int i = 0; i < digest.length; i++) {
      // Each digest byte becomes two lowercase hex digits, with a leading 0 added to single digits
      // (byte 0x0a gives 0a, not a), so an MD5 digest always yields 32 characters.
      String hex = Integer.toHexString(0xff & digest[i]);
      if (hex.length() == 1)
        hexString.append('0');
      hexString.append(hex);
    }

    return hexString.toString();
  }

  /**
   * Receives the outcome of checkPassword, and is also handed to RaopClient.checkPassword by
   * startAudioSession.
   */
  public interface AirPlayCallback {
    void onSuccess();
    void onFailure();
  }

}
