/*
 * Robolectric tests of the discovery service, which a client drives through binder codes 1
 * (start), 2 (stop) and 3 (query). The client's Messenger receives status codes: 1004 started,
 * 1005 stopped, 1006 without scan permission, 1003 found devices. Tests feed hand-built
 * advertisements straight into the scan callbacks the service registered on the shadow LE scanner.
 * They then check where each advertisement lands: the request stream, the pending identity cache
 * or the client's device list. Other tests run the continuity client against a fake remote service
 * registered with the shadow application for that client's component. startDiscovery fills the
 * controller, binder, scanner and client fields that scan, scanExtended and the stop calls depend
 * on, so each such test calls it first. await polls because the service finishes its work on other
 * threads.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bluetooth.RequestPacket;
import app.continuity.ContinuityCommandProxyTest;
import app.continuity.Repositories;
import app.social.ContinuityDiscoveryManager;
import continuity.ContinuityHolder;
import continuity.core.DiscoveryType;
import app.connection.DiscoveryRequestUseCaseImpl;
import app.device2.LocalDeviceRepository;
import app.identity.BleDiscoveryRepository;
import app.functional.ObjectConsumer;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.capability.DeviceCapability;
import app.util2.AdvertisementParserTest;
import bluetooth.CommandKey;
import bluetooth.DiscoverySessionManager;
import com.samsung.android.sdk.mdx.kit.discovery.MdxDeviceParcelable;
import bluetooth.PacketBuilder;
import bluetooth.PacketType;
import observers.ConsumerObserver;

/**
 * A client binds the discovery service and starts discovery through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryServiceTest {
    /**
     * Set as the adapter's address; tests hash its UTF-8 text with SHA-256, and bytes 2 and 3 of
     * that hash are what identity entries use to name this phone.
     */
    private static final String LOCAL_ADDRESS = "00:1A:7D:DA:71:13";
    /** The legacy phone's id, of the form LocalDeviceRepository.setDeviceId gives it (two zero bytes, four hash
     *  bytes): its identity adverts carry the low four bytes, which the parser pads with the two zeros. */
    private static final byte[] PHONE_ID = {0, 0, 0x23, 0x24, 0x25, 0x26};
    /**
     * Written first in every request parcel so the binder can match it to its interface.
     */
    private static final String DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService";

    /**
     * Runs before each test; clearing the container makes the next service build a new one.
     */
    @Before
    public void resetContainer() {
        NetworkUtil.instance = null;
        // as on a device: unbinding does not report a disconnection
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // the process-wide continuity client outlives each test; a class before may leave it marked disconnected
        // (Robolectric reports a disconnection after its unbind there)
        ContinuityHolder.instance.serviceState = 0;
    }

    /**
     * Sends one transaction, rewinds the reply and runs readException, so a remote exception fails
     * the test. The reply is returned positioned at the first result.
     */
    private static Parcel call(IBinder binder, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /**
     * No permissions are granted here, unlike in startDiscovery, so the start takes the
     * no-permission path.
     */
    @Test
    public void startDiscoveryWithoutScanPermissionAnswersTheClient() throws Exception {
        ServiceController<DeviceDiscoveryService> controller = Robolectric.buildService(DeviceDiscoveryService.class).create();
        DeviceDiscoveryService service = controller.get();
        IBinder binder = service.onBind(new Intent());
        assertNotNull(binder);

        List<Integer> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Code 1 reads an int (16440 here), the non-null marker 1 and the client Messenger, then a
        // trailing int 0.
        data.writeInt(16440);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.writeInt(0);
        data.setDataPosition(0);
        call(binder, 1, data);
        shadowOf(Looper.getMainLooper()).idle();

        // The running flag is set even though the client is answered 1006 and no scan runs.
        assertTrue(((java.util.concurrent.atomic.AtomicBoolean) service.discoveryState.running).get());
        // Exactly one message reaches the client: 1006.
        assertEquals(List.of(1006), received);
        controller.destroy();
    }

    @Test
    public void queriesWithoutArgumentsAnswerZero() throws Exception {
        IBinder binder = Robolectric.buildService(DeviceDiscoveryService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.setDataPosition(0);
        // Code 3 with no arguments after the token answers 0.
        assertEquals(0, call(binder, 3, data).readInt());
    }

    /**
     * Checks the condition up to 250 times, idling the main looper and sleeping 20 ms between
     * tries (about 5 s). On timeout it returns without failing, so the caller's assertions report
     * it.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Builds the argument layout code 2 (stop) reads: the token, marker 1 and the Messenger,
     * already rewound for reading.
     */
    private static Parcel withMessenger(Messenger client) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.setDataPosition(0);
        return data;
    }

    /**
     * Set by startDiscovery and read by the helpers and the tests after it; each test that uses
     * them calls startDiscovery first.
     */
    private ServiceController<DeviceDiscoveryService> controller;
    private IBinder binder;
    private ShadowBluetoothLeScanner scanner;
    private Messenger client;

    /** Bluetooth comes on (the adapter has its address), a client starts discovery (code 1) and gets 1004. */
    private void startDiscovery(List<Message> received) throws Exception {
        // The grants let the scan start, so the client gets 1004 instead of 1006.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION");
        // The address must be set before the service is created, because this phone's id is
        // derived from it.
        shadowOf(adapter).setAddress(LOCAL_ADDRESS);
        controller = Robolectric.buildService(DeviceDiscoveryService.class).create();
        binder = controller.get().onBind(new Intent());
        // Bluetooth is switched on after binding, and the state broadcast is sent by hand so the
        // service's receiver sees it turn on.
        adapter.enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        // Message.obtain(msg) keeps a copy, since the looper recycles the original once the
        // handler returns.
        client = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg))));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(16440);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.writeInt(0);
        data.setDataPosition(0);
        call(binder, 1, data);
        scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Waits for both the first reply and a registered scan callback, since scan() needs the
        // callback.
        await(() -> !received.isEmpty() && !scanner.getScanCallbacks().isEmpty());
        assertEquals(1004, received.get(0).what);
    }

    private void scan(String address, byte[] record) {
        // A legacy scan result with RSSI -40 and a fixed timestamp, built from raw advertising
        // bytes.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), -40, 1_000_000L);
        // Each callback the service registered gets the result as an all-matches hit, as the
        // platform would deliver it.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Reduces the copied messages to their what codes for list comparison.
     */
    private static List<Integer> whats(List<Message> received) {
        List<Integer> whats = new ArrayList<>();
        received.forEach(m -> whats.add(m.what));
        return whats;
    }

    /**
     * Bluetooth comes on, discovery starts (1004), the platform scan callback the service registered gets a
     * request advert, which reaches the request stream the identity responder reads; stop answers 1005.
     */
    @Test
    public void discoveryScansAndAScannedRequestReachesTheRequestStream() throws Exception {
        List<Message> received = new ArrayList<>();
        startDiscovery(received);

        List<Object> requests = new ArrayList<>();
        ((ServiceContainer) NetworkUtil.instance).requestSource().requests.subscribe(
                new ConsumerObserver((ObjectConsumer) requests::add, (ObjectConsumer) requests::add));
        // a full request (info 0x01, service 1), as AdvertisementParserTest builds it
        byte[] payload = AdvertisementParserTest.payload(22, 4, 0, 1, 1, 1, 2, 0x0A, 3, 0x40, 10, 7, 14, 0x41, 17, 0x44);
        // The second argument goes with the payload into AdvertisementParserTest's record builder.
        scan("00:11:22:33:44:55", AdvertisementParserTest.record(payload, 15));
        await(() -> !requests.isEmpty());
        assertEquals(1, requests.size());
        RequestPacket request = (RequestPacket) requests.get(0);
        // The request's address is read from the advert, not taken from the scanning device's MAC;
        // the RSSI comes from the scan result.
        assertEquals("212223242526", request.address);
        assertEquals(-40, request.rssi);

        // Stopping answers 1005 and unregisters every scan callback.
        call(binder, 2, withMessenger(client));
        await(() -> received.size() > 1);
        assertEquals(List.of(1004, 1005), whats(received));
        assertTrue(scanner.getScanCallbacks().isEmpty());
        controller.destroy();
    }

    /**
     * Starting discovery derives this phone's id from its Bluetooth address (no account needed); an identity advert
     * from another device that names this phone (the id's last two bytes, as IdentityResponder lists responders)
     * passes the scan pipeline and is taken as that device's pending identity; one naming another phone is not.
     */
    @Test
    public void anIdentityAdvertNamingThisPhoneIsTakenUp() throws Exception {
        List<Message> received = new ArrayList<>();
        startDiscovery(received);
        // The same hash the service derives from the adapter address.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(LOCAL_ADDRESS.getBytes(StandardCharsets.UTF_8));
        BleDiscoveryRepository ble = ((DiscoveryRequestUseCaseImpl) controller.get().viewModel.peerHelper).bleScanner;
        // Pending identities are kept by the advertising device's address.
        Map<?, ?> pending = (Map<?, ?>) ((LocalDeviceRepository) ble.deviceCache).pendingCache;

        // Its one entry has the two hash bytes in reverse order, which names another phone, so
        // this advert is dropped.
        scan("00:11:22:33:44:66", identityAdvert(new byte[]{hash[3], hash[2], 3}));
        // The second entry gives hash bytes 2 and 3 in order, so this device is kept as pending.
        scan("00:11:22:33:44:55", identityAdvert(new byte[]{0x15, 0x16, 3, hash[2], hash[3], 3}));
        await(() -> !pending.isEmpty());
        // Only the second device's address is pending.
        assertEquals(Set.of("00:11:22:33:44:55"), pending.keySet());
        controller.destroy();
    }

    /**
     * With Bluetooth already on, discovery puts this phone's request advert on air, which parses back as a
     * request. Another phone running this program is reported to the client (1003) with its device id, name,
     * type and the transports its adverts give: in legacy mode from its response and identity adverts (three
     * times, as IdentityResponder sends them), in extended mode from its extended response.
     */
    @Test
    public void aPhoneRunningThisProgramReachesTheClientAndOurRequestGoesOnAir() throws Exception {
        List<Message> received = new ArrayList<>();
        startDiscovery(received);
        app.identity.Advertiser advertiser = ((DiscoveryRequestUseCaseImpl) controller.get().viewModel.peerHelper).bleScanner.advertiser;
        // The request advert is put on air asynchronously; wait until the session holds it.
        await(() -> advertiser.session.activePayload != null);
        CommandKey request = advertiser.session.activePayload;
        // Our own advert, joined back into one record and parsed, reads as a REQUEST_0x01 request.
        assertSame(DiscoverySessionManager.REQUEST_0x01, AdvertisementParserTest.legacy(record(request)).platform);

        byte[] hash = MessageDigest.getInstance("SHA-256").digest(LOCAL_ADDRESS.getBytes(StandardCharsets.UTF_8));
        // One identity entry naming this phone, the form the responder lists.
        byte[] entries = {hash[2], hash[3], 3};
        PacketBuilder legacy = new PacketBuilder(PacketType.RESPONSE);
        legacy.deviceId = PHONE_ID;
        legacy.statusBits = 0x0400;
        legacy.deviceType = 0x71;
        legacy.capabilities = 0x01;
        // The response code is padded with NUL bytes to eight; the name reported below is "Phone"
        // without the padding.
        legacy.responseCode = "Phone\0\0\0".getBytes(StandardCharsets.UTF_8);
        PacketBuilder ext = new PacketBuilder(PacketType.EXT_RESPONSE);
        ext.deviceId = new byte[]{0x31, 0x32, 0x33, 0x34, 0x35, 0x36};
        ext.deviceType = 0x72;
        ext.capabilities = 0x03;
        ext.responseCode = "Tab".getBytes(StandardCharsets.UTF_8);
        // The extended response carries its identity entries itself, so no separate identity
        // advert is sent for it.
        ext.identityData = entries;
        // Three rounds, as the responder repeats its adverts; the legacy phone sends a response
        // and an identity advert from one address, the tablet an extended response.
        for (int i = 0; i < 3; i++) {
            scan("00:11:22:33:44:55", record(legacy.build().key));
            scan("00:11:22:33:44:55", identityAdvert(entries));
            scanExtended("00:11:22:33:44:77", ext.build().key.first);
        }
        Map<String, MdxDeviceParcelable> found = new java.util.HashMap<>();
        // Each pass gathers every 1003 message's device list by device id, until both devices have
        // been reported.
        await(() -> {
            received.stream().filter(m -> m.what == 1003).forEach(m -> m.getData()
                    .<MdxDeviceParcelable>getParcelableArrayList("MdxDeviceParcelableList").forEach(d -> found.put(d.deviceId, d)));
            return found.size() == 2;
        });
        // The legacy phone's id is the hex of PHONE_ID.
        MdxDeviceParcelable phone = found.get("000023242526");
        assertEquals("Phone", phone.deviceName);
        assertEquals(mdx.DeviceType.MOBILE, phone.deviceType);
        // Both devices report P2P as their only transport.
        assertEquals(List.of(DeviceCapability.P2P), phone.deviceCapabilities);
        MdxDeviceParcelable tablet = found.get("313233343536");
        assertEquals("Tab", tablet.deviceName);
        assertEquals(mdx.DeviceType.TABLET, tablet.deviceType);
        assertEquals(List.of(DeviceCapability.P2P), tablet.deviceCapabilities);
        controller.destroy();
    }

    private void scanExtended(String address, byte[] data) {
        // The ten-argument ScanResult constructor with event type 0 leaves the legacy bit clear,
        // so the result counts as an extended advertisement; primary PHY 1, RSSI -40.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 0, 1, 0, 0, 1,
                -40, 0, ScanRecord.parseFromBytes(AdvertisementParserTest.record(data)), 1_000_000L);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The component the continuity client binds; tests register a fake service for it or make it
     * unbindable.
     */
    private static final ComponentName CONTINUITY_SERVICE =
            new ComponentName("com.samsung.android.mcfds", "com.samsung.android.mcfds.McfDeviceSyncPublicService");

    /** A continuity device that is lost and then reported again is found again. */
    @Test
    public void aContinuityDeviceLostAndSeenAgainIsFoundAgain() throws Exception {
        startDiscovery(new ArrayList<>());
        DiscoveryRequestUseCaseImpl useCase = (DiscoveryRequestUseCaseImpl) controller.get().viewModel.peerHelper;
        // The handler feeds found and lost events for the use case straight in, without going
        // through the continuity service.
        app.connection.DiscoveryEventHandler handler = new app.connection.DiscoveryEventHandler(useCase, 2);
        app.events.ContinuityDeviceEvent tablet = new app.events.ContinuityDeviceEvent("00:11:22:33:44:88", app.mde.device.DeviceKind.TABLET, true);
        handler.accept(app.listener.ConnectionListener.found(tablet));
        // Losing the device removes it from devicesByAddress.
        handler.accept(app.listener.ConnectionListener.lost(tablet));
        assertFalse(useCase.devicesByAddress.containsKey("00:11:22:33:44:88"));
        // A later found event adds it back; a lost device is not left blocked.
        handler.accept(app.listener.ConnectionListener.found(tablet));
        assertTrue(useCase.devicesByAddress.containsKey("00:11:22:33:44:88"));
        controller.destroy();
    }

    /**
     * Returns the first message with that what that the fake service received, or null if none
     * yet, so await can poll on it.
     */
    private static Message sent(ContinuityCommandProxyTest.Remote remote, int what) {
        return remote.messages.stream().filter(m -> m.what == what).findFirst().orElse(null);
    }

    /**
     * Discovery starts the continuity client: it binds the continuity service app (here the test's binder), which
     * gets the callback registration (2000, the program's callback binder in its bundle) and the start (2002, the
     * default discovery type); a device the app then reports through that callback (4002) reaches the program's
     * device handling. Destroying the service unregisters the callback (2001) and releases the binding.
     */
    private static ContinuityCommandProxyTest.Remote continuityServiceApp() {
        // The overrides do nothing and return 0; the tests read what the fake received from its
        // messages list.
        ContinuityCommandProxyTest.Remote remote = new ContinuityCommandProxyTest.Remote() {
            @Override
            public int sendMessage(Message msg) {
                return 0;
            }

            @Override
            public int sendMessageWithResult(Message msg, Bundle result) {
                return 0;
            }
        };
        // bindService for the continuity component now connects to this fake's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(CONTINUITY_SERVICE, remote);
        return remote;
    }

    @Test
    public void continuityDiscoveryBindsTheServiceAppAndHandlesItsCallback() throws Exception {
        ContinuityCommandProxyTest.Remote remote = continuityServiceApp();
        startDiscovery(new ArrayList<>());
        // The start (2002) is waited for; the registration (2000) precedes it.
        await(() -> sent(remote, 2002) != null);
        Message register = sent(remote, 2000);
        IBinder callback = ((Bundle) register.obj).getBinder("KEY_CALLBACK");
        // The callback binder handed over is the continuity holder's command transport itself.
        assertSame(ContinuityHolder.instance.commandManager.transport, callback);
        assertEquals(3, register.arg1);
        // the start asks for the default discovery type, whatever the SDK state (3 here) is
        assertEquals(DiscoveryType.DEFAULT.code, sent(remote, 2002).arg1);

        // A nearby-device bundle with a MAC and type 1, wrapped in a 4002 message with status 100.
        Bundle device = new Bundle();
        device.putString("KEY_BT_MAC", "00:11:22:33:44:77");
        device.putInt("KEY_DEVICE_TYPE", 1);
        Bundle found = new Bundle();
        found.putInt("KEY_STATUS", 100);
        found.putParcelable("KEY_CONTINUITY_NEARBY_DEVICE_BUNDLE", device);
        Message message = Message.obtain(null, 4002);
        message.obj = found;
        Parcel data = Parcel.obtain();
        // The callback's own interface token, followed by marker 1 and the Message, as its code 1
        // reads them.
        data.writeInterfaceToken("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCallback");
        data.writeInt(1);
        message.writeToParcel(data, 0);
        data.setDataPosition(0);
        assertTrue(callback.transact(1, data, Parcel.obtain(), 0));
        // The reported MAC must reach the repository's entries.
        await(() -> Repositories.repository.entries.containsValue("00:11:22:33:44:77"));
        assertTrue(Repositories.repository.entries.containsValue("00:11:22:33:44:77"));

        controller.destroy();
        // Destroying the service unbinds asynchronously; wait for the holder's state to return to
        // 0.
        await(() -> ContinuityHolder.instance.serviceState == 0);
        // Exactly one connection was unbound, which shows the binding was released.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // The unregister message (2001) carries the same callback binder that was registered.
        assertSame(callback, ((Bundle) sent(remote, 2001).obj).getBinder("KEY_CALLBACK"));
        assertEquals(0, ContinuityHolder.instance.serviceState);
    }

    /** The discovery service is destroyed and created again: its next discovery starts the continuity app again. */
    @Test
    public void aRecreatedDiscoveryServiceStartsContinuityDiscoveryAgain() throws Exception {
        ContinuityCommandProxyTest.Remote remote = continuityServiceApp();
        startDiscovery(new ArrayList<>());
        await(() -> sent(remote, 2002) != null);
        controller.destroy();
        await(() -> ContinuityHolder.instance.serviceState == 0);
        // startDiscovery builds a new controller, so the service is created afresh in the same
        // process.
        startDiscovery(new ArrayList<>());
        // The second start must send its own 2002; two are counted in all.
        await(() -> remote.messages.stream().filter(m -> m.what == 2002).count() == 2);
        assertEquals(2, remote.messages.stream().filter(m -> m.what == 2002).count());
        controller.destroy();
    }

    /** Without the continuity service app bindService fails: the connection fails and the binding is released. */
    @Test
    public void withoutTheServiceAppTheContinuityConnectionFails() throws Exception {
        // bindService for this component now returns false.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(CONTINUITY_SERVICE);
        startDiscovery(new ArrayList<>());
        ContinuityDiscoveryManager manager = ((ServiceContainer) NetworkUtil.instance).bundleFactory;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the failed connection has been unbound and the manager no longer counts as
        // started.
        await(() -> !app.getUnboundServiceConnections().isEmpty() && !manager.started.get());
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertFalse(manager.started.get());
        // No discovery listener is left set after the failure.
        assertNull(manager.discoveryListener);
        assertEquals(0, ContinuityHolder.instance.serviceState);
        controller.destroy();
    }

    /**
     * Builds an identity advert from PHONE_ID with flags 0x81, status byte 1 and the given
     * entries, in the record form scan() takes.
     */
    private static byte[] identityAdvert(byte[] entries) {
        PacketBuilder identity = new PacketBuilder(PacketType.IDENTITY);
        identity.flags = (byte) 0x81;
        identity.deviceId = PHONE_ID;
        identity.statusByte = 1;
        identity.identityData = entries;
        return record(identity.build().key);
    }

    /**
     * A key with no second part becomes a single-part record. Otherwise both parts are joined, and
     * the first part's length is passed along to the record builder.
     */
    private static byte[] record(CommandKey key) {
        if (key.second == null) {
            return AdvertisementParserTest.record(key.first);
        }
        byte[] both = Arrays.copyOf(key.first, key.first.length + key.second.length);
        System.arraycopy(key.second, 0, both, key.first.length, key.second.length);
        return AdvertisementParserTest.record(both, key.first.length);
    }
}
