/*
 * Drives the Wi-Fi state monitor with real broadcasts through Robolectric and checks the fields it
 * sets and the values its flows publish. Each test builds a fresh container, takes the monitor
 * from the Aware environment manager and subscribes recording lists to its flows. It then sends
 * intents, idling the main looper after each so the receiver runs before the assertions. The last
 * test instead leaves a scan block to its recovery timer.
 */
package app.wifi.aware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.functional.ObjectConsumer;
import app.mde.device.P2pInfo;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.state.BooleanStateHolder;
import observers.Cancellable;

/** The Wi-Fi state receiver (MultiEventReceiver kind 13) turns Wi-Fi, P2P connection and hotspot broadcasts into the monitor's flows and fields. */
@RunWith(RobolectricTestRunner.class)
public class WifiStateMonitorTest {
    private static final String WIFI = WifiManager.WIFI_STATE_CHANGED_ACTION;
    private Application app;
    private WifiStateManagerImpl manager;
    private WifiStateMonitor monitor;

    @Before
    public void setUp() {
        // A null singleton forces getInstance to build a new container, and so a new manager and
        // monitor, for each test.
        NetworkUtil.instance = null;
        app = RuntimeEnvironment.getApplication();
        manager = (WifiStateManagerImpl) ((ServiceContainer) NetworkUtil.getInstance(app)).getAwareEnvironment();
        monitor = manager.settings;
    }

    private static List<Object> record(BooleanStateHolder flow) {
        List<Object> values = new ArrayList<>();
        // Each value the flow emits is appended in order; errors go to an empty consumer, so a
        // failing flow shows up only as missing values.
        flow.subscribe(new Cancellable((ObjectConsumer) values::add, (ObjectConsumer) e -> { }));
        return values;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcast receivers run on the main looper, which Robolectric holds until idled, so
        // without this the assertions would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action, String key, int value) {
        send(new Intent(action).putExtra(key, value));
    }

    private static Intent p2pConnection(NetworkInfo.DetailedState state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 13, 0, true, NetworkInfo.State.UNKNOWN);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void wifiStateReachesTheManager() {
        List<Object> states = record(monitor.wifiStateListeners);
        send(WIFI, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        assertTrue(manager.wifiEnabled);
        send(WIFI, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
        // DISABLING still counts as enabled; only DISABLED clears the flag, while wifiState keeps
        // the raw value.
        assertTrue(manager.wifiEnabled);
        assertEquals(WifiManager.WIFI_STATE_DISABLING, manager.wifiState);
        send(WIFI, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        assertFalse(manager.wifiEnabled);
        // The flow gets the raw EXTRA_WIFI_STATE of each broadcast in order: ENABLED is 3,
        // DISABLING 0 and DISABLED 1.
        assertEquals(List.of(3, 0, 1), states);
    }

    @Test
    public void p2pConnectionPublishesTheGroup() {
        List<Object> infos = record(monitor.p2pInfoListeners);
        List<Object> events = record(monitor.apStateListeners);
        send(p2pConnection(NetworkInfo.DetailedState.CONNECTING));
        // CONNECTING already reaches the access-point flow but publishes no P2P info; the info
        // flow gets a value only from the CONNECTED and DISCONNECTED broadcasts.
        assertEquals(List.of(3), events);
        assertTrue(infos.isEmpty());
        WifiP2pGroup group = new WifiP2pGroup();
        send(p2pConnection(NetworkInfo.DetailedState.CONNECTED).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
        assertTrue(monitor.p2pConnected);
        send(p2pConnection(NetworkInfo.DetailedState.DISCONNECTED));
        assertFalse(monitor.p2pConnected);
        assertEquals(2, infos.size());
        assertTrue(((P2pInfo) infos.get(0)).isConnected());
        assertFalse(((P2pInfo) infos.get(1)).isConnected());
    }

    @Test
    public void hotspotStateIsPublishedOnlyOnAChange() {
        List<Object> hotspot = record(monitor.p2pDiscoveryListeners);
        send("android.net.wifi.WIFI_AP_STATE_CHANGED", "wifi_state", 13);
        assertTrue(monitor.wifiSupported);
        send("android.net.wifi.WIFI_AP_STATE_CHANGED", "wifi_state", 12);
        send(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        assertFalse(monitor.wifiSupported);
        // Three broadcasts, one of them without the extra, give two published values, so one of
        // them left the state unchanged and published nothing.
        assertEquals(List.of(true, false), hotspot);
    }

    /** A scan block held past SCAN_BLOCK_TIMEOUT is lifted by the recovery timer that the block started. */
    @Test
    public void theRecoveryTimerLiftsAScanBlockHeldTooLong() throws Exception {
        WifiScanBlocker blocker = (WifiScanBlocker) manager.awareState;
        blocker.blockWifiScan("connecting");
        assertFalse(blocker.scanAllowed);
        ShadowSystemClock.advanceBy(Duration.ofMillis(AppConfig.SCAN_BLOCK_TIMEOUT.toMillis() + 1));
        // The loop sleeps without idling the main looper, so it can only succeed if the lift
        // arrives from another thread; it gives up after 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && !blocker.scanAllowed; i++) {
            Thread.sleep(20);
        }
        assertTrue(blocker.scanAllowed);
        // The timer clears every recorded reason, not only the flag.
        assertTrue(blocker.blockReasons.isEmpty());
    }
}
