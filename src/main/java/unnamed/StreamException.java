/*
 * Checked exception for streaming failures, with or without a message.
 */
package unnamed;

public class StreamException extends Exception {

    public StreamException() {
    }

    public StreamException(String detailMessage) {
        super(detailMessage);
    }
}
