/*
 * Fixed catalogue of errors, each pairing a numeric code from 201 to 208 with a readable message
 * exposed through the ErrorInfo getters. The constants are passed to ContextRuntimeException and
 * ContextException.
 */
package unnamed;

public enum ErrorCode implements ErrorInfo {
    NOT_INITIALIZED(201, "Singleton instance isn't initialized"),
    INVALID_ARGUMENTS(202, "Invalid argument given"),
    UPNPSERVICE_NOT_READY(203, "Upnp service is not yet ready"),
    REQUEST_FAILED(204, "Browse Request has failed for more than 3 times"),
    DEVICE_NOT_FOUND(205, "Device is not found from Device Manager, is it from a connected media server?"),
    FACEBOOK_ERROR(206, "Error with facebook API"),
    NETWORK_ERROR(207, "Network error with cloud service"),
    INVALID_MEDIA_TYPE(208, "Invalid media type");

    /**
     * Every constant has a distinct code, so a code identifies exactly one constant.
     */
    private final int errorCode;
    private final String errorMessage;

    ErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
