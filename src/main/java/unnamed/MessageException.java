package unnamed;

import android.support.annotation.StringRes;

/**
 * Exception carrying a string resource id for its user-facing message.
 */
public class MessageException extends Exception {
    @StringRes
    private final int messageResId;

    /**
     * getMessage() returns the developer text. messageResId is kept separately for the user-facing
     * string.
     */
    public MessageException(String message, @StringRes int messageResId) {
        super(message);
        this.messageResId = messageResId;
    }

    @StringRes
    public int getMessageResId() {
        return messageResId;
    }
}
