package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * Thrown when a DNS-SD operation cannot be started, e.g. while the mDNS responder is not running.
 */
public class DNSSDException extends Exception {
    public DNSSDException(String message) {
        super(message);
    }

    public DNSSDException(String message, Throwable cause) {
        super(message, cause);
    }
}
