// Stands in for Cling's com.sun.net.httpserver StreamServer (jUPnP ships only servlet ones): serves descriptors, control and events.
package org.jupnp.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jupnp.model.message.Connection;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Binds the JDK's built-in HTTP server to the given address and port in init and hands every
 * request to the router as a UPnP stream, so init must come before run, which starts serving;
 * getPort reads the bound port, so a listen port of 0 reports the one the system picked.
 */
public class HttpServerStreamServer implements StreamServer<StreamServerConfiguration> {

    private final StreamServerConfiguration configuration;
    private HttpServer server;

    public HttpServerStreamServer(final int listenPort) {
        this.configuration = new StreamServerConfiguration() {
            @Override
            public int getListenPort() {
                return listenPort;
            }
        };
    }

    @Override
    public synchronized void init(InetAddress bindAddress, final Router router) throws InitializationException {
        try {
            server = HttpServer.create(new InetSocketAddress(bindAddress, configuration.getListenPort()), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(final HttpExchange exchange) {
                    router.received(new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                        @Override
                        protected Connection createConnection() {
                            return new Connection() {
                                @Override
                                public boolean isOpen() {
                                    return true;
                                }

                                @Override
                                public InetAddress getRemoteAddress() {
                                    return exchange.getRemoteAddress() != null ? exchange.getRemoteAddress().getAddress() : null;
                                }

                                @Override
                                public InetAddress getLocalAddress() {
                                    return exchange.getLocalAddress() != null ? exchange.getLocalAddress().getAddress() : null;
                                }
                            };
                        }
                    });
                }
            });
        } catch (IOException e) {
            throw new InitializationException("Could not start HTTP server on " + bindAddress + ": " + e, e);
        }
    }

    @Override
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public StreamServerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public synchronized void run() {
        server.start();
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            server.stop(1);
        }
    }
}
