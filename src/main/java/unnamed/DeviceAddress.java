/*
 * Pairs a host and port with the UdpStreamSession they belong to, and resolves them into an
 * InetSocketAddress once, when the object is built.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DeviceAddress {

	private InetAddress address;

	private int port;

	private InetSocketAddress socketAddress;

	private UdpStreamSession device;

	public InetSocketAddress getSocketAddress() {

		return socketAddress;
	}

	public UdpStreamSession getDevice() {

		return device;
	}

	public DeviceAddress(InetAddress address, int port,
	                     UdpStreamSession device) {

		this.address = address;
		this.port = port;
		this.device = device;
		// Nothing reassigns these fields later, so socketAddress always matches the address and
		// port given here.
		this.socketAddress = new InetSocketAddress(address, port);
	}
}
