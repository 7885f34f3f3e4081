package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.connection.DiscoveryRequestUseCaseImpl;
import app.command.DeviceCapabilities;
import app.identity.IdentityPacketContext;
import app.identity.IdentityResponder;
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
    private static final String DISCOVERY_DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService";

    /** The sharing app's provider of the device name, which this program reads. */
    public static final class NameProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"deviceName"});
            cursor.addRow(new Object[]{"Listener"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithAwareAndBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_AWARE, true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
        Robolectric.buildContentProvider(NameProvider.class).create("com.samsung.android.sharelive.external");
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

    /** The sharing app sets a visibility level; the connection service it starts listens. */
    private static ServiceController<DeviceConnectionService> becomeVisible(int level) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.samsung.android.sharelive.DEVICE_VISIBILITY").putExtra("device_visibility", level));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(started[0].toString() + started[0].getExtras(), 1, started[0].getIntExtra("REASON", 0));
        return Robolectric.buildService(DeviceConnectionService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * With everyone-visibility, the request advert that this program's discovery puts on air is answered
     * by the listening phone with its response advert, which a discovering phone reports as 1003 with the
     * listener's id, name and type.
     */
    @Test
    public void aVisiblePhoneAnswersARequestAndIsFound() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        newPhone("00:1A:7D:DA:71:13");
        ServiceController<DeviceDiscoveryService> asking = startDiscovery(new ArrayList<>());
        DiscoveryRequestUseCaseImpl requester = (DiscoveryRequestUseCaseImpl) asking.get().viewModel.peerHelper;
        await(() -> requester.bleScanner.advertiser != null && requester.bleScanner.advertiser.session.activePayload != null);
        CommandKey request = requester.bleScanner.advertiser.session.activePayload;
        asking.destroy();

        newPhone("00:1A:7D:DA:71:14");
        ServiceController<DeviceConnectionService> listening = becomeVisible(0);
        IdentityResponder responder = listening.get().connectionManager.settings.repository;
        await(() -> responder.requestListener.visibility == VisibilityLevel.EVERYONE);
        scan("00:11:22:33:44:55", request);
        await(() -> responder.responseChannel.advertiser.session.activePayload != null);
        CommandKey response = responder.responseChannel.advertiser.session.activePayload;
        assertNotNull(response);
        String listenerId = StringUtil.toHex(((DeviceCapabilities) ((IdentityPacketContext) responder.packetContext).deviceInfo).profile.deviceId());
        listening.destroy();

        newPhone("00:1A:7D:DA:71:15");
        List<Message> received = new ArrayList<>();
        ServiceController<DeviceDiscoveryService> discovering = startDiscovery(received);
        Map<String, MdxDeviceParcelable> found = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            scan("00:11:22:33:44:77", response);
        }
        await(() -> {
            received.stream().filter(m -> m.what == 1003).forEach(m -> m.getData()
                    .<MdxDeviceParcelable>getParcelableArrayList("MdxDeviceParcelableList").forEach(d -> found.put(d.deviceId, d)));
            return !found.isEmpty();
        });
        MdxDeviceParcelable listener = found.get(listenerId);
        assertNotNull(found.toString(), listener);
        assertEquals("Listener", listener.deviceName);
        assertEquals(mdx.DeviceType.MOBILE, listener.deviceType);
        discovering.destroy();
    }
}
