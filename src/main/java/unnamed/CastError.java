/*
 * Enumerates failure conditions of the device manager, each with a fixed numeric code and a
 * message that the ErrorInfo getters return. CastManager throws these inside
 * ContextRuntimeException, mostly NOT_INITIALIZED and INVALID_ARGUMENTS.
 */
package unnamed;

public enum CastError implements ErrorInfo {
    NOT_INITIALIZED_FOR_DEVICE_TYPE(101, "Connection manager is not initialized for the device type"),
    NOT_INITIALIZED(102, "Singleton instance isn't initialized"),
    INVALID_ARGUMENTS(103, "Minimum constructor arguments not given"),
    ALREADY_INITIALIZED(104, "Device manager is already initialized"),
    NO_DEVICE_CONNECTED(105, "No devices connected"),
    MULTIPLE_DEVICES_CONNECTED(106, "Multiple devices connected"),
    GET_PROTOCOL_FAILED(107, "Get protocol info request has failed"),
    DESTROY_FAILED(108, "Device manager should be destroyed after Content Manager and Stream Manager."),
    RECEIVER_APP_NOT_FOUND(109, "Receiver application not found"),
    AUTHENTICATION_REQUIRED(110, "Authentication required"),
    UNKNOWN_ERROR(111, "Unknown error");

    /**
     * Codes run consecutively from 101 to 111, separate from ProtocolError's 501 and 502.
     */
    private final int errorCode;
    private final String errorMessage;

    private CastError(int errorCode, String errorMessage) {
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
