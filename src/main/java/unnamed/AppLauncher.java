/*
 * Starts the receiver application on a device before a media connection is made, then hands the
 * device to CastDevice2 to connect. connect picks the route by device type: a device that is
 * already connected is reported complete at once, ALLCONNECT_RECEIVER and FIRETV get an empty HTTP
 * POST to the device URL plus the configured app name, and ROKU first lists the installed apps
 * over HTTP and then posts a launch for the matching app id. All network work goes through
 * OkHttp's enqueue, so results come back later on OkHttp's callback threads. Outcomes go to the
 * listener, either through castDevice.connect or through onMediaError. The app names come from the
 * setters and should be set before connect is called.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class AppLauncher {
    private final String TAG = getClass().getSimpleName();
    /**
     * An empty string means "not configured", because the setters reject null and empty names. An
     * unset FireTV or receiver name makes the POST go to the bare device URL, while an unset Roku
     * name makes launchRokuApp throw.
     */
    private String firetvAppName = "";
    private String appName = "";
    private String rokuAppName = "";

    /**
     * Receives every outcome of connect and disconnect. The constructor guarantees it is never
     * null.
     */
    private MediaEventListener listener;

    AppLauncher(MediaEventListener listener){
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        this.listener = listener;
    }

    /**
     * Device types other than the three handled here fall through every branch, so nothing happens
     * and the listener is not called.
     */
    void connect(final ManagedDevice device){
        if(device == null)
            throw new IllegalArgumentException("device is null");

        Logger.debug("connect AllConnect called");
        if(device.isConnected()){
            // No network call is made; the listener is told right away that the connection is
            // complete.
            listener.onMediaCompleted(device);
        }
        else if(device.getType() == DeviceType.ALLCONNECT_RECEIVER || device.getType() == DeviceType.FIRETV) {
            launchViaHttp(device);
        }
        else if(device.getType() == DeviceType.ROKU){
            launchRokuApp(device);
        }
    }

    private void launchViaHttp(final ManagedDevice device){
        // Assumes the managed device wraps a CastDevice2. Any other wrapped type fails here with a
        // ClassCastException before a request is built.
        final CastDevice2 castDevice = (CastDevice2) device.getDevice();

        OkHttpClient client = new OkHttpClient();
        Logger.debug("Trying to send http post to launch Streambels");

        String app;
        if(device.getType().equals(DeviceType.FIRETV)){
            app = firetvAppName;
        }
        else
            app = appName;

        String url = castDevice.getUrl().toString().endsWith("/") ? castDevice.getUrl().toString() : castDevice.getUrl().toString() + "/";
        Logger.debug("Trying to send http post to launch Streambels, url is: " + castDevice.getUrl() + app);
        // OkHttp's post needs a RequestBody, so an empty byte array is sent, with an explicit
        // Content-Length of 0 header for the receiver.
        RequestBody body = RequestBody.create(MediaType.parse(""), new byte[0]);
        Request request = new Request.Builder()
                .url(url + app)
                .post(body)
                .addHeader("Content-Length", "0")
                .build();

        Call call = client.newCall(request);
        Logger.debug("Enqueing call");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.error("Error when launching app", e);
                // Network-level failures such as an unreachable host end here. HTTP error codes go
                // to onResponse instead.
                listener.onMediaError(device, ContextException.wrap(e));
            }

            @Override
            public void onResponse(Response response) {
                Logger.debug("Got response, code is " + response.code());
                try {
                    // The body is closed first so the connection is released whatever the status.
                    // response.code() can still be read after the body is closed.
                    response.body().close();
                } catch (IOException e) {
                    Logger.error("Error when closing response", e);
                }
                // Only 201 counts as a successful launch. The device is then re-linked to its
                // wrapper and connected with the same listener, which gets the final result from
                // castDevice.connect.
                if (response.code() == 201) {

                    castDevice.setDevice(device);
                    castDevice.connect(listener);
                } else {
                    // A 404 means the receiver app is missing. Every other non-201 code, including
                    // 200, is reported as INVALID_ARGUMENTS.
                    if(response.code() == 404) {
                        listener.onMediaError(device, new ContextException(CastError.RECEIVER_APP_NOT_FOUND, "Receiver application is not installed on the device you are trying to connect"));
                    } else {
                        listener.onMediaError(device, new ContextException(CastError.INVALID_ARGUMENTS));
                    }
                }
            }
        });
    }

    private void launchRokuApp(final ManagedDevice device){
        // The check runs on the caller's thread, so a missing Roku name is thrown straight out of
        // connect and never reaches the listener.
        if(TextUtils.isEmpty(rokuAppName)){
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED_FOR_DEVICE_TYPE, "Roku app name not set");
        }

        final CastDevice2 castDevice = (CastDevice2) device.getDevice();
        final OkHttpClient httpClient = new OkHttpClient();

        // The path is appended to the device URL string with no slash normalisation, unlike
        // launchViaHttp.
        httpClient.newCall(new Request.Builder().url(castDevice.getUrl() + "/query/apps").get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onMediaError(device, ContextException.wrap(e));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any other status code is reported as UNKNOWN_ERROR.
                if(response.code() == 200){
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        // Namespace processing is turned off so element names compare as plain
                        // local names such as "app".
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(response.body().source().inputStream(), "UTF-8");
                        // Moves to the root element. The loop below then walks every later event
                        // until the end of the document.
                        parser.nextTag();
                        boolean found = false;
                        while(parser.next() != XmlPullParser.END_DOCUMENT){
                            if(parser.getEventType() == XmlPullParser.START_TAG){
                                String name = parser.getName();
                                if (name.equals("app")){
                                    // The id must be read before nextText, because nextText moves
                                    // the parser to the end tag, where attributes are no longer
                                    // available.
                                    String id = parser.getAttributeValue(null, "id");
                                    // An exact, case-sensitive match of the element text against
                                    // the configured Roku name.
                                    if(parser.nextText().equals(rokuAppName)){
                                        Logger.debug("Found " + rokuAppName);
                                        Logger.debug(rokuAppName + " id is " + id);
                                        RequestBody body = RequestBody.create(MediaType.parse(""), new byte[0]);
                                        Request request = new Request.Builder()
                                                .url(castDevice.getUrl() + "/launch/" + id).post(body).build();
                                        // The launch is a separate asynchronous call. Its result
                                        // reaches the listener on its own, after this parse has
                                        // already finished.
                                        httpClient.newCall(request).enqueue(new Callback() {

                                            @Override
                                            public void onFailure(Request request, IOException e) {
                                                Logger.error("Failed to launch app" + e);
                                                listener.onMediaError(device, ContextException.wrap(e));
                                            }

                                            @Override
                                            public void onResponse(Response response) throws IOException {
                                                // Calling string() reads and closes the launch
                                                // response body.
                                                Logger.debug("Response when launching app from roku\n" + response.code() + "\n" + response.headers().toString() + "\n" + response.body().string());
                                                // Both 200 and 204 count as a successful launch.
                                                if(response.code() == 200 || response.code() == 204){
                                                    castDevice.setDevice(device);
                                                    castDevice.connect(listener);
                                                }
                                                else if(response.code() == 404)
                                                    listener.onMediaError(device,new ContextException(CastError.RECEIVER_APP_NOT_FOUND));
                                                else
                                                    listener.onMediaError(device,new ContextException(CastError.UNKNOWN_ERROR));
                                            }
                                        });
                                        // Stops at the first match. If nothing matches, the
                                        // listener gets RECEIVER_APP_NOT_FOUND.
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!found){
                            listener.onMediaError(device, new ContextException(CastError.RECEIVER_APP_NOT_FOUND));
                        }
                    } catch (XmlPullParserException e){
                        Logger.error("Exception while parsing xml", e);
                        listener.onMediaError(device, ContextException.wrap(e));
                    } finally {
                        // Runs after a successful parse and after an XmlPullParserException alike.
                        // An IOException while reading still closes the body here and then leaves
                        // onResponse through its throws clause, without a listener call.
                        response.body().close();
                    }
                } else {
                    response.body().close();
                    listener.onMediaError(device, new ContextException(CastError.UNKNOWN_ERROR));
                }
            }
        });
    }

    /**
     * Acts only on non-socket device types whose CastDevice2 has a protocol handler; in every
     * other case nothing happens and the listener is not called. The reason is passed on unchanged
     * through onMediaProgress.
     */
    void disconnect(ManagedDevice device, int reason){
        if(device == null)
            throw new IllegalArgumentException("device is null");
        if(CastDevice2.isNonSocketType(device)){
            final CastDevice2 castDevice = (CastDevice2) device.getDevice();
            if(castDevice.getProtocolHandler() != null) {
                castDevice.disconnect();
                listener.onMediaProgress(device, reason);
            }
        }
    }

    /**
     * Rejects null and empty names, so firetvAppName stays empty only until the first valid call.
     */
    void setFiretvAppName(String appname){
        if(appname == null || appname.isEmpty())
            throw new IllegalArgumentException("appname is null or empty");
        firetvAppName = appname;
    }

    void setAppName(String appName){
        if(appName == null || appName.isEmpty())
            throw new IllegalArgumentException("appname is null or empty");
        this.appName = appName;
    }

    /**
     * TextUtils.isEmpty applies the same null-or-empty rule as the other two setters.
     */
    void setRokuAppName(String appName){
        if(TextUtils.isEmpty(appName))
            throw new IllegalArgumentException("appname is null or empty");
        rokuAppName = appName;
    }
}
