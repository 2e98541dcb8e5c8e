package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * Callback of {@link DNSSD#resolve(int, int, String, String, String, ResolveListener)}.
 */
public interface ResolveListener extends BaseListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord);
}
