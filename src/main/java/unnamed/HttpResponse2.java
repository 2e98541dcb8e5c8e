/*
 * Holds one HTTP response: a status of code plus reason phrase such as "200 OK", an optional MIME
 * type, an optional body stream and a header table. Every constructor sets the status, and a
 * status string is kept only if it equals one of the HttpStatus lines. Any other string, including
 * null, becomes "500 Internal Server Error", so a parsed status always maps to a known constant.
 */
package unnamed;

import java.io.InputStream;
import java.util.Properties;

public class HttpResponse2 {
    private static final String LOG_TAG = "airworm9.lib." + HttpResponse2.class.getName();


    /**
     * Each constant stores only the code and reason phrase, with no protocol prefix, and these
     * strings are what isValidStatus compares against.
     */
    public static enum HttpStatus {

        HTTP_OK("200 OK"),
        HTTP_PARTIAL_CONTENT("206 Partial Content"),
        HTTP_RANGE_NOT_SATISFIABLE("416 Requested Range Not Satisfiable"),
        HTTP_REDIRECT("301 Moved Permanently"),
        HTTP_NOT_MODIFIED("304 Not Modified"),
        HTTP_FOR_BIDDEN("403 Forbidden"),
        HTTP_NOT_FOUND("404 Not Found"),
        HTTP_BAD_REQUEST("400 Bad Request"),
        HTTP_UNAUTHORIZED("401 Unauthorized"),
        HTTP_INTERNAL_ERROR("500 Internal Server Error"),
        HTTP_NOT_IMPLEMENTED("501 Not Implemented");

        private String statusLine;

        private HttpStatus(String stsLn)
        {
            this.statusLine = stsLn;
        }

        public String getStatusLine() {
            return statusLine;
        }
    };

    public String status;

    public String mimeType;

    public InputStream data;

    public Properties headers = new Properties();


    public HttpResponse2() {
        this.status = HttpStatus.HTTP_OK.getStatusLine();
    }

    public HttpResponse2(String status) {
        if (isValidStatus(status)) {
            this.status = status;
        } else {
            this.status = HttpStatus.HTTP_INTERNAL_ERROR.getStatusLine();
        }
    }

    public HttpResponse2(String status, String mimeType, InputStream data) {
        if (isValidStatus(status)) {
            this.status = status;
        } else {
            this.status = HttpStatus.HTTP_INTERNAL_ERROR.getStatusLine();
        }

        this.mimeType = mimeType;
        this.data = data;
    }

    /**
     * Scans every constant and compares with case-sensitive equals, so "200 OK" passes but "200
     * ok" or a bare "200" do not.
     */
    private boolean isValidStatus(String status) {
        boolean isValid = false;

        if (status != null) {
            HttpStatus[] statusArray = HttpStatus.values();

            for (HttpStatus httpStatus : statusArray) {
                if (httpStatus.getStatusLine().equals(status)) {
                    isValid = true;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Adds a header with the given name and value.
     */
    public void addHeader(String name, String value) {
        // Properties.put replaces any earlier value under the same name, and names are stored as
        // given, so the lowercased names from HttpSession stay lowercase.
        headers.put(name, value);
    }
}
