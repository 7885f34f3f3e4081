/*
 * Checks how the gateway provider limits a requested count of new links against the peers already
 * connected. The test seeds the session manager's second and third peer maps, then asks
 * constrainCount for several requests, caps and link types.
 */
package app.wifi.aware;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentHashMap;

import app.mde.device.ConnectionType;
import app.mde.device.DeviceKind;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.session.AppSessionManager;

/**
 * How many more Aware data paths the connection steps may open.
 */
@RunWith(RobolectricTestRunner.class)
public class AwareResourceCheckerTest {
    private ServiceContainer container;
    private AwareResourceChecker checker;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a fresh container, so peers seeded by
        // another test do not leak into this one.
        NetworkUtil.instance = null;
        container = (ServiceContainer) NetworkUtil.getInstance(RuntimeEnvironment.getApplication());
        checker = container.getGatewayProvider();
    }

    private static PeerInfo peer(String name, int state) {
        PeerInfo peer = new PeerInfo(name, name, ConnectionType.AWARE, DeviceKind.NOTEBOOK, MessageKind.REQUEST);
        peer.state = state;
        return peer;
    }

    @Test
    public void concurrentLinksCapTheCountByTheirConnectedPeers() {
        AppSessionManager peers = (AppSessionManager) container.getTokenStore();
        ((ConcurrentHashMap) peers.second).put("a", peer("a", 3));
        ((ConcurrentHashMap) peers.second).put("b", peer("b", 2));
        ((ConcurrentHashMap) peers.third).put("c", peer("c", 3));
        // With two state-3 peers across both maps, each result matches the request bounded by the
        // cap minus 2 and floored at zero: 2 against 3−2=1 gives 1, and 2 against 1−2 gives 0.
        assertEquals(1, checker.constrainCount(2, 3, "hotSpot"));
        assertEquals(0, checker.constrainCount(0, 3, "hotSpot"));
        assertEquals(0, checker.constrainCount(2, 1, "p2p"));
        assertEquals(2, checker.constrainCount(2, 5, "p2p"));
    }

}
