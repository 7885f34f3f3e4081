package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.connection.DiscoveryRequestUseCaseImpl;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.continuity.discovery.VisibilityStorageTest;
import app.device2.LocalDeviceRepository;
import app.hub.HubClient;
import app.identity.BleDiscoveryRepository;
import app.identity.IdentityResponder;
import app.mde.device.DeviceId;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.SessionMode;
import app.transport.PacketChannel;
import app.mde.device.VisibilityLevel;
import app.netutil.NetworkUtil;
import core.CoreProvider;
import viewmodel.ConnectionViewModelProvider;
import app.util.StringUtil;
import app.util2.AdvertisementParserTest;
import bluetooth.CommandKey;
import com.samsung.android.sdk.mdx.kit.discovery.MdxDeviceParcelable;
import continuity.ContinuityHolder;

/**
 * One phone makes itself visible through the sharing app's broadcast and answers another phone's
 * discovery request; the discovering phone reports it to its client.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsweringDiscoveryTest {
    private static final String ASKING_ADDRESS = "00:1A:7D:DA:71:13";
    private static final String LISTENING_ADDRESS = "00:1A:7D:DA:71:14";
    private static final String DISCOVERY_DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService";

    @Before
    public void phoneWithAwareAndBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_AWARE, true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
        // the sharing app's provider, which this program reads the device name from
        VisibilityStorageTest.SharingProvider.values.put("/deviceName", "Listener");
        Robolectric.buildContentProvider(VisibilityStorageTest.SharingProvider.class).create("com.samsung.android.sharelive.external");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** A new phone in this process: the container and the process-wide holders start over. */
    private static void newPhone(String bluetoothAddress) {
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
        CoreProvider.repositories = null;
        CoreProvider.runState = null;
        ObserverJobService.jobScheduler = null;
        ContinuityHolder.instance.serviceState = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(bluetoothAddress);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void scan(String address, CommandKey key) {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result;
        if (key.second == null && key.first.length > 31) {
            result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 0, 1, 0, 0, 1,
                    -40, 0, ScanRecord.parseFromBytes(AdvertisementParserTest.record(key.first)), 1_000_000L);
        } else {
            byte[] both = key.second == null ? key.first : Arrays.copyOf(key.first, key.first.length + key.second.length);
            if (key.second != null) {
                System.arraycopy(key.second, 0, both, key.first.length, key.second.length);
            }
            result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                    ScanRecord.parseFromBytes(AdvertisementParserTest.record(both, key.first.length)), -40, 1_000_000L);
        }
        // to the scan callbacks (discovery) and to the pending-intent scan's receiver (listening)
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.samsung.android.mdx.kit.ACTION_SCAN_RESULT")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(List.of(result))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client starts discovery (binder code 1); the messages it receives are collected. */
    private static ServiceController<DeviceDiscoveryService> startDiscovery(List<Message> received) throws Exception {
        ServiceController<DeviceDiscoveryService> controller = Robolectric.buildService(DeviceDiscoveryService.class).create();
        IBinder binder = controller.get().onBind(new Intent());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg))));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DISCOVERY_DESCRIPTOR);
        data.writeInt(16440);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.writeInt(0);
        data.setDataPosition(0);
        binder.transact(1, data, Parcel.obtain(), 0);
        await(() -> !received.isEmpty());
        return controller;
    }

    /** On the listening phone, the sharing app sets a visibility level; the connection service it starts listens. */
    private static ServiceController<DeviceConnectionService> becomeVisible(int level) throws InterruptedException {
        newPhone(LISTENING_ADDRESS);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.samsung.android.sharelive.DEVICE_VISIBILITY").putExtra("device_visibility", level));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(1, started[0].getIntExtra("REASON", 0));
        ServiceController<DeviceConnectionService> listening =
                Robolectric.buildService(DeviceConnectionService.class, started[0]).create().startCommand(0, 1);
        // listening scans with a pending intent, whose results come to this receiver
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.samsung.android.mdx.kit.ACTION_SCAN_RESULT")));
        return listening;
    }

    /** A phone's device id as the program derives it from its Bluetooth address (two zero bytes, four hash bytes). */
    private static String idOf(String bluetoothAddress) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bluetoothAddress.getBytes(StandardCharsets.UTF_8));
        return StringUtil.toHex(new byte[]{0, 0, hash[0], hash[1], hash[2], hash[3]});
    }

    /** The request advert that discovery (binder code 1) puts on air on the phone with this Bluetooth address. */
    private static CommandKey requestOf(String bluetoothAddress) throws Exception {
        newPhone(bluetoothAddress);
        ServiceController<DeviceDiscoveryService> asking = startDiscovery(new ArrayList<>());
        DiscoveryRequestUseCaseImpl requester = (DiscoveryRequestUseCaseImpl) asking.get().viewModel.peerHelper;
        await(() -> requester.bleScanner.advertiser != null && requester.bleScanner.advertiser.session.activePayload != null);
        CommandKey request = requester.bleScanner.advertiser.session.activePayload;
        asking.destroy();
        return request;
    }

    private static CommandKey onAir(PacketChannel channel) throws InterruptedException {
        await(() -> channel.advertiser.session.activePayload != null);
        assertNotNull(channel.tag, channel.advertiser.session.activePayload);
        return channel.advertiser.session.activePayload;
    }

    /**
     * With everyone-visibility, the request advert of a phone that the listening phone knows (its own
     * device, waiting, as the account or Aware resolution leaves it in the device store) is answered with
     * a response advert and an identity advert naming the requester; fed to the requester's discovery,
     * they reach its client as 1003 with the listener's id, name (from the sharing app's provider) and type.
     */
    @Test
    public void aVisiblePhoneAnswersAKnownRequesterWhoFindsIt() throws Exception {
        CommandKey request = requestOf(ASKING_ADDRESS);

        ServiceController<DeviceConnectionService> listening = becomeVisible(0);
        IdentityResponder responder = listening.get().connectionManager.settings.repository;
        await(() -> responder.requestListener.visibility == VisibilityLevel.EVERYONE);
        DeviceIdentity asker = new DeviceIdentity(DeviceType.MY_DEVICE, new DeviceRecord(idOf(ASKING_ADDRESS), null, null, null, DeviceId.EMPTY));
        asker.waiting = true;
        LocalDeviceRepository devices = ((HubClient) responder.hubClient).devices;
        devices.putDevice(asker, SystemClock.elapsedRealtime());
        devices.publishIdentityResponses(SystemClock.elapsedRealtime());

        scan("00:11:22:33:44:55", request);
        CommandKey response = onAir(responder.responseChannel);
        CommandKey identity = onAir(responder.identityChannel);
        listening.destroy();

        newPhone(ASKING_ADDRESS);
        List<Message> received = new ArrayList<>();
        ServiceController<DeviceDiscoveryService> discovering = startDiscovery(received);
        // a user build (AppFlags.productShip), where the discovery filter passes legacy responses; here the build is not
        java.lang.reflect.Field userBuild = BleDiscoveryRepository.class.getField("loggingEnabled");
        userBuild.setAccessible(true);
        userBuild.setBoolean(((DiscoveryRequestUseCaseImpl) discovering.get().viewModel.peerHelper).bleScanner, true);
        Map<String, MdxDeviceParcelable> found = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            scan("00:11:22:33:44:77", response);
            scan("00:11:22:33:44:77", identity);
        }
        await(() -> {
            received.stream().filter(m -> m.what == 1003).forEach(m -> m.getData()
                    .<MdxDeviceParcelable>getParcelableArrayList("MdxDeviceParcelableList").forEach(d -> found.put(d.deviceId, d)));
            return !found.isEmpty();
        });
        MdxDeviceParcelable listener = found.get(idOf(LISTENING_ADDRESS));
        assertNotNull(found.toString(), listener);
        assertEquals("Listener", listener.deviceName);
        assertEquals(mdx.DeviceType.MOBILE, listener.deviceType);
        discovering.destroy();
    }

    /**
     * Under contacts-only (the sharing app's level 1) a phone without an account records the request
     * of a stranger, also without one, and puts nothing on air; under everyone-visibility it answers,
     * and sends again when the sharing app gives a new private number.
     */
    @Test
    public void aStrangerIsAnsweredOnlyUnderEveryoneVisibility() throws Exception {
        CommandKey request = requestOf(ASKING_ADDRESS);
        ServiceController<DeviceConnectionService> listening = becomeVisible(1);
        IdentityResponder responder = listening.get().connectionManager.settings.repository;
        await(() -> responder.requestListener.visibility == VisibilityLevel.CONTACTS_ONLY);
        scan("00:11:22:33:44:55", request);
        await(() -> !responder.requestListener.logger.entries.isEmpty());
        await(() -> responder.responseChannel.advertiser.session.activePayload != null);
        assertEquals(1, responder.requestListener.logger.entries.size());
        assertNull(responder.responseChannel.advertiser.session.activePayload);

        PhoneVisibilityRepository visibility = (PhoneVisibilityRepository) responder.scheduler;
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.EVERYONE);
        await(() -> responder.requestListener.visibility == VisibilityLevel.EVERYONE);
        scan("00:11:22:33:44:56", request);
        onAir(responder.responseChannel);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.samsung.android.sharelive.PRIVACY_AGREED").putExtra("privacy_value", "0123"));
        await(() -> logged("sendResponsePacket", "PRIVACY_NUMBER"));
        assertTrue(logged("sendResponsePacket", "PRIVACY_NUMBER"));
        // the visibility change reached no reader of the private number
        assertFalse(logged("cannot be cast"));
        listening.destroy();
    }

    private static boolean logged(String... parts) {
        return ShadowLog.getLogs().stream().anyMatch(item -> Arrays.stream(parts).allMatch(item.msg::contains));
    }
}
