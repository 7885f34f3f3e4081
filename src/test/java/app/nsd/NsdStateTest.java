/*
 * Drives the NSD responder and discovery repositories against Robolectric's shadow NsdManager,
 * reading back what the shadow holds as registered for the server's registration listener. The
 * server tests move the registration state by hand with updateNsdRegistrationState to stand where
 * the platform has not answered yet, then fire the listener callbacks themselves and advance the
 * main Looper clock so the delayed retries run. Each setUp clears the NetworkUtil singleton so
 * every test builds its repositories on a fresh instance. Other tests cover dropping a WLAN peer
 * on a network change, the legacy discovery restart cycle, and the separate caches of the
 * system-services repository.
 */
package app.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import java.time.Duration;

import app.discovery.NsdServiceEvent;
import app.mde.device.DeviceLinkState;
import app.mde.device.InterfaceType;
import app.mde.device.TimedValue;
import app.netutil.NetworkUtil;
import app.scan.NsdDiscoveryState;
import app.share.ClientSession;

/**
 * The NSD responder's registration states: what each request does in each state, and how the
 * platform's callbacks and the delayed retries move it on.
 */
@RunWith(RobolectricTestRunner.class)
public class NsdStateTest {
    private NsdServerRepository server;
    private NsdRegistrationListener listener;
    private ShadowNsdManager nsd;

    @Before
    public void setUp() {
        // Without this reset a NetworkUtil left by an earlier test would be reused, with its
        // state.
        NetworkUtil.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        server = new NsdServerRepository(NetworkUtil.getInstance(app), new ClientSession());
        // The callbacks the tests fire by hand go to this listener, and the shadow files
        // registrations under it.
        listener = (NsdRegistrationListener) server.registrationListener;
        nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
    }

    private NsdServiceInfo registered() {
        // Null when nothing is registered for the listener, which the tests use as the
        // unregistered check.
        return nsd.getRegisteredServiceInfo(listener);
    }

    private static void idle(long seconds) {
        // Runs the main Looper tasks due within this many seconds of simulated time; the delayed
        // retries are posted there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A WLAN peer found on another network is lost, with its cached link (keyed by peer address). */
    @Test
    public void peerOnAnotherWlanIsDroppedWithItsCachedLink() {
        NsdDiscoveryRequestRepository discovery = new NsdDiscoveryRequestRepository(NetworkUtil.getInstance(RuntimeEnvironment.getApplication()), null);
        DeviceLinkState link = new DeviceLinkState(0, "peer-address", "own-address", InterfaceType.WLAN, "wlan0");
        link.networkId = "net-old";
        discovery.discoveredDevices.put("dev-1", new NsdServiceEvent("svc", "dev-1", link));
        discovery.lanInfoCache.put("peer-address", new TimedValue(0L, link));
        // The link was found on "net-old"; a callback for "net-new" removes the device entry and
        // the link cache entry, which is keyed by the peer address rather than the device id.
        new WifiNetworkCallback(0, discovery).notifyWithAddress("net-new");
        assertFalse(discovery.discoveredDevices.containsKey("dev-1"));
        assertFalse(discovery.lanInfoCache.containsKey("peer-address"));
    }

    @Test
    public void registrationAdvertisesTheServiceAndTakesThePlatformName() {
        // Port 0 registers nothing and leaves the state UNREGISTERED.
        server.registerNsdServer(0, 1, "name", "dev");
        assertSame(NsdState.NSD_STATE_UNREGISTERED, server.registrationState);
        assertNull(registered());

        server.registerNsdServer(8123, 0x11a, "name", "dev");
        NsdServiceInfo info = registered();
        assertEquals(8123, info.getPort());
        assertEquals("_quickshare._tcp.", info.getServiceType());
        assertEquals("dev", new String(info.getAttributes().get("d_id")));
        // With 0x11a the "lf" attribute reads "1a"; it is compared in lower case, so either case
        // of hex passes.
        assertEquals("1a", new String(info.getAttributes().get("lf")).toLowerCase());
        // The platform answered at once (onServiceRegistered).
        assertTrue(server.isNsdRegistered());
        assertEquals(info.getServiceName(), server.serviceName);
        NsdServiceInfo renamed = new NsdServiceInfo();
        renamed.setServiceName("renamed");
        // The platform may rename a service to resolve a name conflict; the name passed to
        // onServiceRegistered replaces the stored one.
        listener.onServiceRegistered(renamed);
        assertEquals("renamed", server.serviceName);
        // Already registered: a second request changes nothing.
        server.registerNsdServer(9000, 0, "name", "dev");
        assertEquals(8123, registered().getPort());

        server.unregisterNsdServer();
        assertNull(registered());
        assertEquals("", server.serviceName);
        server.registerNsdServer(8124, 0x100, "name", "dev");
        // With 0x100 no "lf" attribute is written at all.
        assertFalse(registered().getAttributes().containsKey("lf"));
        // A failed registration returns the state to UNREGISTERED, so a later request can try
        // again.
        listener.onRegistrationFailed(registered(), 3);
        assertSame(NsdState.NSD_STATE_UNREGISTERED, server.registrationState);
    }

    @Test
    public void unregisteringWaitsForARegistrationInProgress() {
        server.registerNsdServer(8123, 0, "name", "dev");
        // As if the platform had not answered the registration yet.
        server.updateNsdRegistrationState(NsdState.NSD_STATE_REGISTERING);
        server.unregisterNsdServer();
        assertNotNull(registered());
        listener.onServiceRegistered(registered());
        idle(2);
        assertNull(registered());
    }

    @Test
    public void registeringWaitsForAnUnregistrationInProgressThreeTimes() {
        server.registerNsdServer(8123, 0, "name", "dev");
        server.unregisterNsdServer();
        // As if the platform had not answered the unregistration yet.
        server.updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERING);
        // While UNREGISTERING, the request for 8125 is not sent; after onServiceUnregistered one
        // more second lets the pending retry register it.
        server.registerNsdServer(8125, 0, "name", "dev");
        idle(2);
        assertNull(registered());
        listener.onServiceUnregistered(new NsdServiceInfo());
        idle(1);
        assertEquals(8125, registered().getPort());

        server.unregisterNsdServer();
        server.updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERING);
        server.registerNsdServer(8126, 0, "name", "dev");
        // Here the state stays UNREGISTERING through three seconds of retries; clearing it
        // afterwards does not bring the request back, so nothing is registered even ten seconds
        // later.
        idle(3);
        server.updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERED);
        idle(10);
        assertNull(registered());
    }

    private static void await(NsdDiscoveryRepository discovery, NsdDiscoveryState state) throws InterruptedException {
        // Discovery moves on other threads, so this polls in real time, up to 200 times 20 ms,
        // before asserting.
        for (int i = 0; i < 200 && discovery.discoveryState != state; i++) {
            Thread.sleep(20);
        }
        assertSame(state, discovery.discoveryState);
    }

    /** Legacy discovery is re-armed on the discoveryDelay timer: stopped one delay after it started, started again after the next. */
    @Test
    public void legacyDiscoveryStartsAgainAfterTheDiscoveryDelay() throws Exception {
        LegacyNsdDiscoveryRepository discovery = new LegacyNsdDiscoveryRepository(NetworkUtil.getInstance(RuntimeEnvironment.getApplication()), null);
        discovery.startNsdServiceDiscovery();
        assertSame(NsdState.NSD_STATE_DISCOVERY_STARTED, discovery.discoveryState);
        await(discovery, NsdState.NSD_STATE_DISCOVERY_STOPPED);
        await(discovery, NsdState.NSD_STATE_DISCOVERY_STARTED);
        // After a stop and a restart the shadow holds exactly one discovery listener for the type,
        // so the restart does not leave the old listener behind.
        assertEquals(1, nsd.getDiscoveryListeners("_quickshare._tcp.").size());
        discovery.stopNsdDiscovery();
    }

    /** The system-services repository keeps each lazily read answer in its own field. */
    @Test
    public void systemRoleCachesDoNotClash() {
        // The one-argument constructor builds the system-services form of the repository.
        NsdServerRepository system = new NsdServerRepository(RuntimeEnvironment.getApplication());
        // The getters are called in this mixed order so that one reading a field another getter
        // had already filled would show up as a failure or a wrong-typed answer.
        system.getPackageVersionCode();
        assertFalse(system.isWifiAwareSupported());
        system.getBluetoothAdapter();
        system.updateDeviceFlag(true);
        system.isSakSupported();
        assertNull(system.getWifiAwareManager());
    }
}
