/*
 * Receives the services of a browsed type as they appear (serviceFound) and disappear
 * (serviceLost), each with its name, type and domain.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

/**
 * Callbacks of {@link DNSSD#browse(String, BrowseListener)}.
 */
public interface BrowseListener extends BaseListener {
    void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);

    void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);
}
