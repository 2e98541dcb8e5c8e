// Stand-in for the vendor cast SDK's base exception of a media channel that cannot take a request.
package unnamed;

public class ChannelException extends Exception {
    public ChannelException(String message) {
        super(message);
    }
}
