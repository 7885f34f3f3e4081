package app.connection2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import app.device.BleDevice;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceId;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.listener.ConnectionListener;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.options.ConnectionOptions;
import auth.token.SharedKeyRepository;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import viewmodel.ConnectionViewModelProvider;

/**
 * A device the discovery lists is the one a connection request finds: the discovery's device
 * events fill the container's nearby-device store that the connection service looks peers up in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveredDeviceConnectTest {
    @Before
    public void resetProcessState() {
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
    }

    @Test
    public void aDiscoveredDeviceGetsPastDeviceNotFoundUntilItIsLost() throws Exception {
        DeviceDiscoveryService discovery = Robolectric.buildService(DeviceDiscoveryService.class).create().get();
        DeviceConnectionService connection = Robolectric.buildService(DeviceConnectionService.class).create().get();
        ConnectionOptions store = (ConnectionOptions) ((ServiceContainer) NetworkUtil.getInstance(discovery)).getTimerProvider();
        List<Integer> updates = new ArrayList<>();
        app.state.BooleanStateHolder subject = (app.state.BooleanStateHolder) store.updates;
        app.text.StringUtils.wrap(subject, subject).subscribe(new observers.Cancellable(
                (app.functional.ObjectConsumer) d -> updates.add(1), new app.social.ContinuityCallback(26)));
        List<Integer> codes = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> codes.add(msg.arg1)));

        BleDevice device = new BleDevice("A1B2C3D4E5F6");
        device.rawAddress = "A1:B2:C3:D4:E5:F6";
        connection.discoveryUseCase.startTransfer(device.id, 3, 0, 0, null, client);
        idle();
        assertEquals(List.of(500), codes);

        // The discovery view model applies the device event as the BLE discovery emits it.
        DiscoveryCallbacks events = new DiscoveryCallbacks(discovery.viewModel, 2);
        events.test(ConnectionListener.found(device));
        assertSame(device, store.findDevice(device.id));
        assertEquals(1, updates.size());
        codes.clear();
        // A request token stored for the peer is its pre-shared key.
        ((SharedKeyRepository) connection.discoveryUseCase.requestUseCase.storage)
                .storeToken(MessageKind.REQUEST, device.id, new byte[16], 60_000L);
        connection.discoveryUseCase.startTransfer(device.id, 3, 0, 0, null, client);
        idle();
        assertTrue(device.hasPreSharedKey);
        // Found, the request goes on to the auth; this LAN peer has no LAN info, so it fails
        // there, and the close path still tells the client (one failure, not 500).
        assertEquals(1, codes.size());
        assertNotEquals(500, (int) codes.get(0));

        // A contact whose identity entry says it keeps a token for us is authenticated with the
        // pre-shared key our request token gives.
        DeviceIdentity contact = new DeviceIdentity(DeviceType.CONTACT_DEVICE, new DeviceRecord(device.id, null, null, null, DeviceId.EMPTY));
        contact.token = true;
        device.identity = contact;
        ConnectionRequest request = new ConnectionRequest(new Command(1, 0, device.id, new byte[2]),
                new PeerInfo(device.name, device.id, ConnectionType.LAN, device.deviceKind, MessageKind.REQUEST), 0, contact.type);
        request.localMessage = ((SharedKeyRepository) connection.discoveryUseCase.requestUseCase.storage).getToken(device.id, MessageKind.REQUEST);
        connection.discoveryUseCase.requestUseCase.deps.startAuth(request);
        assertTrue(request.dirty);

        events.test(ConnectionListener.lost(device));
        assertEquals(null, store.findDevice(device.id));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
