// Stand-in for the vendor cast SDK's callback of one media channel request (completed or replaced).
package unnamed;

public interface RequestCallback {
    void onRequestComplete(long requestId, int statusCode, Object extraData);

    void onRequestReplaced(long requestId);
}
