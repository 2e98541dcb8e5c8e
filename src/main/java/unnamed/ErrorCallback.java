/*
 * Reports an operation's outcome: success, or an error code with a description.
 */
package unnamed;

public interface ErrorCallback {
    void onSuccess();
    void onError(int code, String description);
}
