// Stand-in for the vendor cast SDK's callback of one media channel request (response or timeout).
package unnamed;

public interface ResponseCallback {
    void onResponse(long requestId, int statusCode, Object response);

    void onTimeout(long requestId);
}
