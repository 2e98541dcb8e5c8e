// Stands in for Cling's HttpURLConnection StreamClient (jUPnP ships only a Jetty one): sends UPnP HTTP requests over HttpURLConnection.
package org.jupnp.android;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UrlConnectionStreamClient implements StreamClient<StreamClientConfiguration> {

    private static final Logger log = Logger.getLogger(UrlConnectionStreamClient.class.getName());
    private final StreamClientConfiguration configuration;

    /**
     * Cling's HttpURLConnection client refuses to start on an Android runtime and installs a URL
     * stream handler factory to permit extra HTTP methods; this constructor does neither.
     */
    public UrlConnectionStreamClient(ExecutorService executorService) {
        this.configuration = new AbstractStreamClientConfiguration(executorService) {
        };
    }

    @Override
    public StreamResponseMessage sendRequest(StreamRequestMessage request) {
        UpnpRequest operation = request.getOperation();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) operation.getURI().toURL().openConnection();
            // HttpURLConnection knows only the standard methods: GENA's SUBSCRIBE/NOTIFY fail here.
            connection.setRequestMethod(operation.getHttpMethodName());
            int timeout = configuration.getTimeoutSeconds() * 1000;
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.setInstanceFollowRedirects(false);
            // Cling's client sets this only when the request has no User-Agent header; here it is
            // always set, before the request's own headers are added.
            connection.setRequestProperty("User-Agent", configuration.getUserAgentValue(
                    request.getUdaMajorVersion(), request.getUdaMinorVersion()));
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (request.hasBody()) {
                byte[] body = request.getBodyType() == UpnpMessage.BodyType.STRING
                        ? request.getBodyString().getBytes("UTF-8") : request.getBodyBytes();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // A code of -1, meaning no valid HTTP response, still yields a response here, where
            // Cling's client returns null.
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            StreamResponseMessage response = new StreamResponseMessage(new UpnpResponse(code, message));
            UpnpHeaders headers = new UpnpHeaders();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            response.setHeaders(headers);
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            if (body.length > 0 && response.isContentTypeMissingOrText()) {
                response.setBodyCharacters(body);
            } else if (body.length > 0) {
                response.setBody(UpnpMessage.BodyType.BYTES, body);
            }
            return response;
        } catch (IOException e) {
            log.log(Level.FINE, "HTTP request failed: " + operation, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public StreamClientConfiguration getConfiguration() {
        return configuration;
    }
}
