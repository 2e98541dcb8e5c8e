/*
 * Runs DNS-SD browses, resolves and A/AAAA queries on the shared JmDNS instance from
 * DNSSDEmbedded, and throws DNSSDException when that instance is null. Each call returns an
 * Operation. Its stop() sets a volatile flag that the callbacks check before they report; stopping
 * a browse also removes its JmDNS listener. resolve and queryRecord each block on a new daemon
 * thread. A successful resolve stores the host's addresses in the static hosts map, which
 * queryRecord reads first and DNSSDEmbedded.exit clears, so a host whose service was resolved
 * first is answered without the system resolver.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * DNS-SD operations (browse, resolve, address query) over the JmDNS instance of
 * {@link DNSSDEmbedded}, which must have started. Callbacks arrive on background threads.
 */
public final class DNSSD {
    /** Flag of serviceFound: the service was added. */
    public static final int FLAGS_ADD = 0x2;
    /** Error code: the operation found no answer in time. */
    public static final int ERROR_TIMEOUT = -65568;
    /** Record types of queryRecord. */
    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;

    /**
     * Browses always use this domain; resolve falls back to it when the domain is null or empty.
     */
    private static final String DEFAULT_DOMAIN = "local.";
    /**
     * How long a resolve waits for JmDNS before it reports ERROR_TIMEOUT.
     */
    private static final long RESOLVE_TIMEOUT_MS = 6000;
    /**
     * The TTL sent with every query answer; cached addresses are not expired by it here.
     */
    private static final int HOST_TTL = 120;

    /** Addresses of the host names seen in resolved services, which answer queryRecord. */
    private static final Map<String, InetAddress[]> hosts = new ConcurrentHashMap<String, InetAddress[]>();

    private DNSSD() {
    }

    /**
     * Browses a service type such as "_airplay._tcp" in the "local." domain.
     */
    public static DNSSDService browse(String regType, final BrowseListener listener) throws DNSSDException {
        // Fails at once with DNSSDException if the responder has not started.
        final JmDNS jmdns = running();
        final String type = fullType(regType, DEFAULT_DOMAIN);
        final Operation browser = new Operation() {
            // Holds this same object as a ServiceListener, so stop() removes exactly the listener
            // that was registered.
            private final ServiceListener serviceListener = this;

            @Override
            public void serviceAdded(ServiceEvent event) {
                // Events that arrive after stop() are dropped.
                if (!stopped) {
                    // Reports the type without the domain, for example "_airplay._tcp.", with
                    // interface 0 and FLAGS_ADD.
                    listener.serviceFound(this, FLAGS_ADD, 0, event.getName(), regTypeOf(event.getType()), DEFAULT_DOMAIN);
                }
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                if (!stopped) {
                    listener.serviceLost(this, 0, 0, event.getName(), regTypeOf(event.getType()), DEFAULT_DOMAIN);
                }
            }

            @Override
            public void stop() {
                // Sets the stopped flag before removing the listener, so events racing with the
                // removal are dropped.
                super.stop();
                jmdns.removeServiceListener(type, serviceListener);
            }
        };
        jmdns.addServiceListener(type, browser);
        return browser;
    }

    /**
     * Resolves one browsed service to its host name, port and TXT record.
     */
    public static DNSSDService resolve(final int flags, final int ifIndex, final String serviceName,
                                       String regType, String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNS jmdns = running();
        final String type = fullType(regType, domain);
        final Operation resolver = new Operation();
        // getServiceInfo blocks for up to RESOLVE_TIMEOUT_MS, so it runs on its own thread and
        // resolve returns at once.
        runInBackground("DNSSD-resolve", new Runnable() {
            @Override
            public void run() {
                ServiceInfo info = jmdns.getServiceInfo(type, serviceName, RESOLVE_TIMEOUT_MS);
                // A stopped resolve reports nothing, not even a failure.
                if (resolver.stopped) {
                    return;
                }
                // No answer, port 0 and a missing host name are all reported as a timeout.
                if (info == null || info.getPort() == 0 || info.getServer() == null) {
                    listener.operationFailed(resolver, ERROR_TIMEOUT);
                    return;
                }
                InetAddress[] addresses = info.getInetAddresses();
                // Caches the addresses under the lower-case, dot-terminated host name for later
                // queryRecord calls; a service with no addresses leaves any older entry in place.
                if (addresses != null && addresses.length > 0) {
                    hosts.put(hostKey(info.getServer()), addresses);
                }
                listener.serviceResolved(resolver, 0, ifIndex, info.getQualifiedName(), info.getServer(),
                        info.getPort(), new TXTRecord(info.getTextBytes()));
            }
        });
        return resolver;
    }

    /**
     * Asks for the A (1) or AAAA (28) record of a host name of a resolved service, class IN (1).
     * Answers come from the addresses JmDNS resolved with the service, else from the system
     * resolver.
     */
    public static DNSSDService queryRecord(int flags, final int ifIndex, final String fullName,
                                           final int rrtype, final int rrclass, final QueryListener listener) throws DNSSDException {
        running();
        // Other record types throw here at once instead of failing later in the callback.
        if (rrtype != TYPE_A && rrtype != TYPE_AAAA) {
            throw new DNSSDException("Unsupported record type " + rrtype);
        }
        final Operation query = new Operation();
        runInBackground("DNSSD-query", new Runnable() {
            @Override
            public void run() {
                List<InetAddress> answers = new ArrayList<InetAddress>();
                // hostKey makes the lookup ignore letter case and a missing trailing dot.
                InetAddress[] known = hosts.get(hostKey(fullName));
                try {
                    if (known == null) {
                        // Falls back to the system resolver without the trailing dot, so
                        // "tv.local." is looked up as "tv.local".
                        known = InetAddress.getAllByName(fullName.endsWith(".") ? fullName.substring(0, fullName.length() - 1) : fullName);
                    }
                } catch (Exception e) {
                    // A lookup error is treated like an empty answer and ends in ERROR_TIMEOUT.
                    known = new InetAddress[0];
                }
                // Keeps only addresses of the requested family: IPv4 for A, IPv6 for AAAA.
                for (InetAddress address : known) {
                    if ((rrtype == TYPE_A && address instanceof Inet4Address)
                            || (rrtype == TYPE_AAAA && address instanceof Inet6Address)) {
                        answers.add(address);
                    }
                }
                if (answers.isEmpty()) {
                    if (!query.stopped) {
                        listener.operationFailed(query, ERROR_TIMEOUT);
                    }
                    return;
                }
                // Each address becomes its own callback carrying its raw bytes (4 for A, 16 for
                // AAAA); a stop() between callbacks cancels the rest.
                for (InetAddress address : answers) {
                    if (query.stopped) {
                        return;
                    }
                    listener.queryAnswered(query, FLAGS_ADD, ifIndex, fullName, rrtype, rrclass, address.getAddress(), HOST_TTL);
                }
            }
        });
        return query;
    }

    static void clearHosts() {
        hosts.clear();
    }

    /**
     * Reads the instance once under DNSSDEmbedded's lock; a later exit does not replace the
     * instance an operation already holds.
     */
    private static JmDNS running() throws DNSSDException {
        JmDNS jmdns = DNSSDEmbedded.getJmDNS();
        if (jmdns == null) {
            throw new DNSSDException("DNS-SD is not running");
        }
        return jmdns;
    }

    /** "_airplay._tcp" or "_airplay._tcp." plus "local." gives "_airplay._tcp.local.". */
    private static String fullType(String regType, String domain) {
        String type = regType.endsWith(".") ? regType : regType + ".";
        String dom = domain == null || domain.isEmpty() ? DEFAULT_DOMAIN : domain;
        // The comparison ignores letter case, so "_airplay._tcp.LOCAL." with "local." is returned
        // unchanged.
        if (type.toLowerCase().endsWith("." + dom.toLowerCase())) {
            return type;
        }
        return type + (dom.endsWith(".") ? dom : dom + ".");
    }

    /** "_airplay._tcp.local." gives "_airplay._tcp.". */
    private static String regTypeOf(String type) {
        String suffix = "." + DEFAULT_DOMAIN;
        if (type != null && type.toLowerCase().endsWith(suffix)) {
            // Keeps the dot before the domain; types in other domains and null pass through
            // unchanged.
            return type.substring(0, type.length() - suffix.length() + 1);
        }
        return type;
    }

    private static String hostKey(String host) {
        String key = host.toLowerCase();
        // Lower-cases the name and ends it with exactly one dot, so "TV.local" and "tv.local."
        // share a key.
        return key.endsWith(".") ? key : key + ".";
    }

    private static void runInBackground(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // As a daemon, the thread does not keep the JVM alive while a lookup blocks.
        thread.setDaemon(true);
        thread.start();
    }

    /** A DNS-SD operation; a browse is also the JmDNS listener. */
    private static class Operation implements DNSSDService, ServiceListener {
        /**
         * Written by stop() on the caller's thread and read on the callback threads, hence
         * volatile.
         */
        volatile boolean stopped;

        @Override
        public void stop() {
            stopped = true;
        }

        /**
         * Empty JmDNS callbacks; only the browse subclass overrides added and removed, and
         * resolved events are ignored.
         */
        @Override
        public void serviceAdded(ServiceEvent event) {
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
        }
    }
}
