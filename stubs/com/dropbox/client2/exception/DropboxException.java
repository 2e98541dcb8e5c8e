// Stand-in for the Dropbox Core API v1 SDK's com.dropbox.client2.exception.DropboxException.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
