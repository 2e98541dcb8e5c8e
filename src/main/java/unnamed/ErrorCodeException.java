/*
 * Exception that holds an integer error code in a public final field.
 */
package unnamed;

/**
 * Carries an error code.
 */
public final class ErrorCodeException extends Exception {
    public final int errorCode;

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }
}
