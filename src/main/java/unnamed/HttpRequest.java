package unnamed;

import java.io.InputStream;
import java.util.Properties;

/**
 *
 * This class represents a http request
 *
 *
 */
public class HttpRequest {
    private static final String LOG_TAG = HttpRequest.class.getName();

    /**
     * Specified the method for the http request, such as GET,POST etc.
     */
    private String method;

    /**
     * Specifies the URI pointing to where the request would carry out.
     */
    private String uri;

    /**
     * Specifies the protocol used in this request. For http it should be "HTTP/1.1"
     */
    private String protocol;

    /**
     * Contains the Headers values which will be sent out with the request
     */
    private Properties requestHeaders;

    /**
     * Contains the Headers values which have been attached to the response.
     */
    private Properties responseHeaders;

    private InputStream data;

    /**
     * The consturctor. Creates a new Http request with the given method and uri
     * @param method method which will be used for the http request
     * @param uri uri path where the request will carry out
     */
    public HttpRequest( String method, String uri )
    {
        // Every request starts as HTTP/1.1 with Connection: Keep-Alive and no body. HttpSession
        // writes headers in Properties enumeration order, which is not insertion order.
        setMethod(method);
        setUri(uri);
        this.requestHeaders = new Properties();
        this.data = null;
        this.protocol = "HTTP/1.1";
        this.requestHeaders.setProperty("Connection", "Keep-Alive");
    }


    /**
     * Retrives the http method of this request.
     * @return the http method
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the http method (GET,POST,HEAD,PUT,DELETE) of this request
     * @param method the http method as string to be set for the request.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Retrieves the uri value of this request
     * @return String containing the uri path
     */
    public String getUri() {
        return this.uri;
    }

    /**
     * Sets the uri for the request
     * @param uri the uri path,where the request will be sent.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * Retrieves the response headers dictionary
     * @return Properties type containing the response headers.
     */
    public Properties getResponseHeaders() {
        // Nothing in this class assigns it, so a request built here returns null.
        return responseHeaders;
    }
    /**
     * Retrieves the request headers which will be sent with the current request
     * @return  Properties object containing the headers.
     */
    public Properties getRequestHeaders() {
        return this.requestHeaders;
    }

    public InputStream getData() {
        return data;
    }

    /**
     * Adds a set of data to the request if length is positive. It sets the content length to
     * the given length and sets the input stream too.
     * @param data InputStream containing the data.
     * @param length the number of bytes getting the stream
     */
    public void setData(InputStream data,int length) {
        // A length of zero or less is ignored, and the previous data and Content-Length stay as
        // they were. HttpSession sends exactly this many bytes from the stream.
        if(length > 0)
        {
            this.data = data;
            this.requestHeaders.setProperty("Content-Length", Integer.toString(length));
        }
    }

    public String getProtocol() {
        return this.protocol;
    }
}
