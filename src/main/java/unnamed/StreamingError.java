/*
 * Streaming error codes 301 to 311, each with a fixed message, returned through the ErrorInfo
 * getters.
 */
package unnamed;

public enum StreamingError implements ErrorInfo {
    NOT_INITIALIZED(301, "Streaming server isn't initialized properly"),
    /**
     * StreamManager2 uses this for null or invalid streams and when its constructor fails.
     */
    INVALID_ARGUMENTS(302, "Input contains invalid arguments"),
    ALREADY_INITIALIZED(303, "Streaming server is already initialized"),
    FILE_NOT_FOUND(304, "Media File is not found in disk"),
    MEDIA_NOT_SUPPORTED(305, "Media not supported by receiver"),
    NO_DEVICES_CONNECTED(306, "No devices are currently connected"),
    /**
     * Codes 307 to 311 cover failures specific to RAOP.
     */
    INVALID_RAOP_RESPONSE(307, "Invalid RAOP response received"),
    RAOP_DEVICE_ALREADY_IN_USE(308, "Device already in use"),
    RAOP_ACCESS_FORBIDDEN(309, "Access Forbidden"),
    RAOP_BAD_CREDENTIALS(310, "Bad credentials"),
    RAOP_IO_EXCEPTION(311, "RAOP IO Exception");


    private final int errorCode;
    private final String errorMessage;

    StreamingError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * toString is not overridden, so an error prints as its constant name.
     */
    @Override
    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
