package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * Common part of the DNS-SD callbacks: an operation that failed after it was started.
 */
public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
