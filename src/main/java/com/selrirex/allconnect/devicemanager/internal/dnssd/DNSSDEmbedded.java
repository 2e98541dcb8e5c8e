package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;

/**
 * The embedded mDNS responder: one JmDNS instance shared by all DNS-SD operations. init starts it
 * on a background thread and reports onStart (or onError) to the listeners; exit closes it and
 * reports onEnd. The interface is JmDNS's choice, or the one named by the "net.mdns.interface"
 * system property that JmDNS reads.
 */
public final class DNSSDEmbedded {
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    /**
     * Told about the start and the end of the responder.
     */
    public static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private static JmDNS jmdns;
    private static boolean starting;

    private DNSSDEmbedded() {
    }

    /**
     * Starts the responder unless it runs already, then calls the listener's onStart (onError
     * when it cannot start). The listener stays in {@link #listeners}.
     */
    public static void init(final Listener listener) {
        synchronized (DNSSDEmbedded.class) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (starting) {
                return;
            }
            if (jmdns != null) {
                if (listener != null) {
                    listener.onStart();
                }
                return;
            }
            starting = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JmDNS created = null;
                try {
                    created = JmDNS.create();
                } catch (IOException e) {
                    created = null;
                }
                final Listener[] toNotify;
                synchronized (DNSSDEmbedded.class) {
                    starting = false;
                    jmdns = created;
                    toNotify = listeners.toArray(new Listener[0]);
                }
                for (Listener l : toNotify) {
                    if (created != null) {
                        l.onStart();
                    } else {
                        l.onError();
                    }
                }
            }
        }, "DNSSDEmbedded");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the responder, which ends all operations, then calls onEnd of the listeners. Does
     * nothing when it is not running.
     */
    public static void exit() {
        final JmDNS closing;
        synchronized (DNSSDEmbedded.class) {
            closing = jmdns;
            jmdns = null;
        }
        if (closing == null) {
            return;
        }
        DNSSD.clearHosts();
        // Closing sends goodbye packets and waits for JmDNS's timers, so it runs off the caller's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    closing.close();
                } catch (IOException ignored) {
                }
            }
        }, "DNSSDEmbedded-exit");
        thread.setDaemon(true);
        thread.start();
        for (Listener l : listeners) {
            l.onEnd();
        }
    }

    /**
     * @return the running JmDNS instance, or null.
     */
    static synchronized JmDNS getJmDNS() {
        return jmdns;
    }
}
