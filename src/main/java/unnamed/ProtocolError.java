/*
 * Protocol-level ErrorInfo codes in the 5xx range: one for an unimplemented message type and one
 * for an unimplemented protocol version, each pairing a fixed numeric code with its message.
 */
package unnamed;

public enum ProtocolError implements ErrorInfo{
    MESSAGE_NOT_IMPLEMENTED(501, "Message type is not implemented in this protocol version"),
    VERSION_NOT_IMPLEMENTED(502, "Requested version of the protocol is not implemented");
    
    private final int errorCode;
    private final String errorMessage;

    private ProtocolError(int errorCode, String errorMessage) {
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
