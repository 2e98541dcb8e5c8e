package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * A running DNS-SD operation (browse, resolve or record query). Stopping it ends its callbacks.
 */
public interface DNSSDService {
    void stop();
}
