/*
 * Builds a request advert with PacketBuilder, parses it back through the legacy scan-record path,
 * turns it into a RequestPacket and hands it to RequestEventHandler, then checks which
 * RequestEntry the handler's Task yields. The setup first stores this phone's account hash and
 * identity bytes in the container's LocalDeviceRepository, so a request carrying the same hash has
 * something to match against.
 */
package app.identity;

import static app.auth2.LtvAuthMessageTest.await;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.RequestPacket;
import app.device2.LocalDeviceRepository;
import app.device3.DeviceStateHandler;
import app.factory.ComponentFactory;
import app.mde.device.ContactMatch;
import app.mde.device.LocalDevice;
import app.mde.device.ObjectPair;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.netutil.ServiceContainer;
import app.requester.RequestEntry;
import app.task.Task;
import app.util2.AdvertisementParserTest;
import bluetooth.PacketBuilder;
import bluetooth.PacketType;

/**
 * A request advert as this program builds it, parsed back and matched by the hub; the first
 * commit's RequestResultMapper takes the requester (strangers by visibility: AnsweringDiscoveryTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestMatchTest {
    /**
     * Account hash used both for the stored device state and for the request; each use takes a
     * clone, so this array keeps its value whatever a callee does with the one it gets.
     */
    private static final byte[] ACCOUNT = {0x51, 0x52, 0x53, 0x54, 0x55};
    private ServiceContainer container;
    private RequestPacketListener listener;
    private RequestEventHandler handler;

    @Before
    public void setUp() {
        container = new ServiceContainer(RuntimeEnvironment.getApplication());
        ComponentFactory factory = new ComponentFactory(container);
        listener = new RequestPacketListener(factory, container);
        // The handler is built from the listener and the hostAdapter of an IdentityResponder made
        // on the same factory and container.
        handler = new RequestEventHandler(listener, new IdentityResponder(factory, container, listener).hostAdapter);
        listener.setScreenOn(true);
        LocalDeviceRepository config = (LocalDeviceRepository) container.getConfigStore();
        // this phone's account hash, stored as an account change stores it
        new DeviceStateHandler(config, 4).accept(new ObjectPair(ACCOUNT.clone(), null));
        ((LocalDevice) config.cacheLock).idFirst = new byte[]{1, 2, 3, 4, 5, 6};
    }

    /** The entry the responder takes for a request built with the requester's account hash. */
    private RequestEntry answer(VisibilityLevel level, byte[] account) throws Exception {
        // The level is set on the container's callback sender and on the listener alike, so both
        // sides of the match see the level under test.
        container.getCallbackSender().updateVisibilityType(SessionMode.APPLICATION, level);
        listener.visibility = level;
        PacketBuilder builder = new PacketBuilder(PacketType.REQUEST);
        builder.deviceId = new byte[]{0x21, 0x22, 0x23, 0x24, 0x25, 0x26};
        builder.hashedId = account;
        // Only the advert bytes of the built packet's key are kept; they then go through the same
        // scan-record parser a received advert would.
        byte[] advert = builder.build().key.first;
        RequestPacket request = RequestSourceAdapter.fromScan(AdvertisementParserTest.legacy(AdvertisementParserTest.record(advert)));
        return (RequestEntry) await((Task) handler.apply(request));
    }

    @Test
    public void requestFromThisAccountMatchesSelf() throws Exception {
        // With MY_DEVICE_ONLY, a request carrying this phone's own account hash is still answered,
        // and its match names the owner as SELF.
        RequestEntry entry = answer(VisibilityLevel.MY_DEVICE_ONLY, ACCOUNT.clone());
        assertNotSame(RequestEntry.NONE, entry);
        assertSame(ContactMatch.Owner.SELF, entry.match.owner);
    }
}
