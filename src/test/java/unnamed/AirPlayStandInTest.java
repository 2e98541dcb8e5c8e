/*
 * Finds an AirPlayReceiver through the dnssd package and AirPlayResolver, then talks to it over
 * HttpSession to check its digest login. DNSSDEmbedded.init starts discovery; its onStart browses
 * both _airplay._tcp and _raop._tcp with one listener, which resolves only services whose name
 * ends with the receiver's name and queues each resolved AirPlayDevice. The test expects two
 * resolutions, tells them apart by whether a RAOP port is set, and compares their names, ports,
 * address and password flags with the receiver. tearDown shuts the embedded DNSSD down and clears
 * its listener list, so the next test starts from empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.selrirex.allconnect.devicemanager.internal.dnssd.BrowseListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSD;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDEmbedded;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDException;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.airplay.AirPlayReceiver;

/**
 * The AirPlay receiver stand-in is found through the dnssd package (over JmDNS) and
 * AirPlayResolver, and answers HttpSession with a digest challenge. Needs multicast on loopback
 * ({@code ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo}, as .ci/run does).
 * A plain Application keeps the test to the AirPlay layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirPlayStandInTest {
    private AirPlayReceiver receiver;

    @Before
    public void setUp() throws Exception {
        System.setProperty("net.mdns.interface", "127.0.0.1");
        // Each test gets its own receiver, created with the password the digest below must match.
        receiver = new AirPlayReceiver("Stand-in TV", InetAddress.getByName("127.0.0.1"), 0, 0, "secret", 30);
        receiver.start();
    }

    @After
    public void tearDown() {
        DNSSDEmbedded.exit();
        // The listener list is static, so it is cleared to keep this test's listener from carrying
        // into later tests.
        DNSSDEmbedded.listeners.clear();
        if (receiver != null) {
            receiver.stop();
        }
    }

    @Test
    public void receiverIsFoundResolvedAndAsksForItsPassword() throws Exception {
        final BlockingQueue<AirPlayDevice> resolved = new LinkedBlockingQueue<AirPlayDevice>();
        final DeviceResolvedListener resolvedListener = new DeviceResolvedListener() {
            @Override
            public void onDeviceResolved(AirPlayDevice airPlayDevice) {
                resolved.add(airPlayDevice);
            }

            @Override
            public void operationFailed(DNSSDService service, int errorCode) {
            }
        };
        final BrowseListener browseListener = new BrowseListener() {
            @Override
            public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
                // endsWith also matches a service name that has a prefix before the receiver's
                // name.
                if (serviceName.endsWith("Stand-in TV")) {
                    new AirPlayResolver(new AirPlayServiceInfo(flags, ifIndex, serviceName, regType, domain), resolvedListener);
                }
            }

            @Override
            public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
            }

            @Override
            public void operationFailed(DNSSDService service, int errorCode) {
            }
        };
        // Browsing starts only once discovery reports it has started; a DNSSDException there is
        // rethrown unchecked.
        DNSSDEmbedded.init(new DNSSDEmbedded.Listener() {
            @Override
            public void onStart() {
                try {
                    DNSSD.browse("_airplay._tcp", browseListener);
                    DNSSD.browse("_raop._tcp", browseListener);
                } catch (DNSSDException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onError() {
            }
        });

        Map<String, AirPlayDevice> byService = new HashMap<String, AirPlayDevice>();
        // Each of the two devices must arrive within 20 seconds. The key is raop when a RAOP port
        // is set and airplay otherwise, so two results of the same kind would overwrite each other
        // and leave the other key null.
        for (int i = 0; i < 2; i++) {
            AirPlayDevice device = resolved.poll(20, TimeUnit.SECONDS);
            assertNotNull("resolved " + byService.keySet(), device);
            byService.put(device.getRaopPort() != 0 ? "raop" : "airplay", device);
        }
        AirPlayDevice airplay = byService.get("airplay");
        AirPlayDevice raop = byService.get("raop");
        assertEquals("Stand-in TV", airplay.getDeviceName());
        assertEquals("Stand-in TV", raop.getDeviceName());
        assertEquals(receiver.getPort(), airplay.getAirPlayPort());
        assertEquals(receiver.getRaopPort(), raop.getRaopPort());
        assertEquals("127.0.0.1", airplay.getInetAddress().getHostAddress());
        assertTrue(airplay.isPasswordRequired());
        assertTrue(raop.isPasswordRequired());

        HttpSession session = new HttpSession(airplay.getInetAddress(), airplay.getAirPlayPort());
        try {
            HttpRequest stop = new HttpRequest("POST", "/stop");
            session.enqueueRequest(stop);
            HttpResponse2 challenge = session.takeResponse();
            assertEquals("401 Unauthorized", challenge.status);
            String authenticate = challenge.headers.getProperty("www-authenticate");
            assertTrue(authenticate, authenticate.startsWith("Digest realm=\"AirPlay\""));
            // The regex keeps only the quoted nonce value; if the header had no nonce, replaceAll
            // would return the whole header unchanged.
            String nonce = authenticate.replaceAll(".*nonce=\"([^\"]*)\".*", "$1");

            // The same request object is sent again with only its Authorization header changed;
            // the final getAuthFailures of 1 shows that this wrong digest is the only failure
            // counted, not the first request without a header.
            stop.getRequestHeaders().setProperty("Authorization", digest("wrong", nonce, "POST", "/stop"));
            session.enqueueRequest(stop);
            assertEquals("401 Unauthorized", session.takeResponse().status);

            stop.getRequestHeaders().setProperty("Authorization", digest("secret", nonce, "POST", "/stop"));
            session.enqueueRequest(stop);
            assertEquals("200 OK", session.takeResponse().status);

            // Once authenticated, the connection needs no more Authorization headers.
            session.enqueueRequest(new HttpRequest("GET", "/server-info"));
            HttpResponse2 info = session.takeResponse();
            assertEquals("200 OK", info.status);
            // The body is parsed as a property list that must contain a deviceid key.
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(info.data);
            assertTrue(dict.containsKey("deviceid"));
        } finally {
            session.close();
        }
        assertEquals(1, receiver.getAuthFailures());
        assertTrue(receiver.getEvents().contains("stop"));
    }

    /**
     * Builds the response as MD5 of HA1:nonce:HA2, where HA1 is MD5 of AirPlay:AirPlay:password
     * (user and realm) and HA2 is MD5 of method:uri.
     */
    private static String digest(String password, String nonce, String method, String uri) throws Exception {
        String ha1 = md5("AirPlay:AirPlay:" + password);
        String ha2 = md5(method + ":" + uri);
        return "Digest username=\"AirPlay\", realm=\"AirPlay\", nonce=\"" + nonce + "\", uri=\"" + uri
                + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"";
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // b & 0xFF turns negative bytes into 0 to 255, so each byte becomes two lowercase hex
        // digits, for example -1 becomes ff and the 16-byte digest 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
