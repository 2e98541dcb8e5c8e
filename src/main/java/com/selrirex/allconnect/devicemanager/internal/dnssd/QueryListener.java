package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * Callback of {@link DNSSD#queryRecord(int, int, String, int, int, QueryListener)}.
 */
public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl);
}
