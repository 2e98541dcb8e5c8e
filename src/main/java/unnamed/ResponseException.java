/*
 * Checked exception holding the failed BillingResult, with the result's message as its own. Every
 * constructor ends in the one that reads response.getMessage(), so a null result throws
 * NullPointerException.
 */
package unnamed;

public class ResponseException extends Exception {

    BillingResult response;

    public ResponseException(BillingResult response) {
        this(response, null);
    }

    public ResponseException(int code, String message) {
        this(new BillingResult(code, message));
    }

    public ResponseException(BillingResult response, Exception cause) {
        super(response.getMessage(), cause);
        this.response = response;
    }

    public ResponseException(int code, String message, Exception cause) {
        this(new BillingResult(code, message), cause);
    }

}
