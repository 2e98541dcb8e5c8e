package unnamed;

/**
 * Outcome of a billing operation: the store's response code and a message. Code 0 is success.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message == null || message.trim().isEmpty()
                ? "response " + response : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
