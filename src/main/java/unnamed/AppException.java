/*
 * Checked exception for general application errors, created with or without a message.
 */
package unnamed;

/**
 * General application exception.
 */
public class AppException extends Exception {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
