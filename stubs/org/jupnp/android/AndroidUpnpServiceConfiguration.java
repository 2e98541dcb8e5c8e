// Stands in for Cling's org.fourthline.cling.android.AndroidUpnpServiceConfiguration (not in jUPnP): jUPnP's defaults with transports that need no servlet container.
// Runs and tests here stay on this machine, so the stack binds to the loopback interface only
// (multicast on lo is turned on by .ci/run).
package org.jupnp.android;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        // The runtime check is off: it refuses to run where android.os.Build is present.
        super(NetworkAddressFactoryImpl.DEFAULT_TCP_HTTP_LISTEN_PORT,
                NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
    }

    /**
     * The TCP port of the HTTP server (descriptors, control, events); 0 picks a free one.
     */
    public int getListenPort() {
        return NetworkAddressFactoryImpl.DEFAULT_TCP_HTTP_LISTEN_PORT;
    }

    @Override
    public NetworkAddressFactory createNetworkAddressFactory() {
        return createNetworkAddressFactory(getListenPort(),
                NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT);
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                return iface.isUp() && iface.isLoopback();
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                return address instanceof Inet4Address && address.isLoopbackAddress();
            }
        };
    }

    @Override
    public StreamClient createStreamClient() {
        return new UrlConnectionStreamClient(getSyncProtocolExecutorService());
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new HttpServerStreamServer(networkAddressFactory.getStreamListenPort());
    }
}
