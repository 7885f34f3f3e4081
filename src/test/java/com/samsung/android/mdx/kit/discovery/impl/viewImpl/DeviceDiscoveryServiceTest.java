package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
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
import java.util.List;

import app.bluetooth.RequestPacket;
import app.functional.ObjectConsumer;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.util2.AdvertisementParserTest;
import observers.ConsumerObserver;

/**
 * A client binds the discovery service and starts discovery through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryServiceTest {
    private static final String DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService";

    @Before
    public void resetContainer() {
        NetworkUtil.instance = null;
    }

    private static Parcel call(IBinder binder, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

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
        data.writeInt(16440);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.writeInt(0);
        data.setDataPosition(0);
        call(binder, 1, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((java.util.concurrent.atomic.AtomicBoolean) service.discoveryState.running).get());
        assertEquals(List.of(1006), received);
        controller.destroy();
    }

    @Test
    public void queriesWithoutArgumentsAnswerZero() throws Exception {
        IBinder binder = Robolectric.buildService(DeviceDiscoveryService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.setDataPosition(0);
        assertEquals(0, call(binder, 3, data).readInt());
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Parcel withMessenger(Messenger client) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.setDataPosition(0);
        return data;
    }

    /**
     * Bluetooth comes on, discovery starts (1004), the platform scan callback the service registered gets a
     * request advert, which reaches the request stream the identity responder reads; stop answers 1005.
     */
    @Test
    public void discoveryScansAndAScannedRequestReachesTheRequestStream() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION");
        ServiceController<DeviceDiscoveryService> controller = Robolectric.buildService(DeviceDiscoveryService.class).create();
        IBinder binder = controller.get().onBind(new Intent());
        adapter.enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(16440);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.writeInt(0);
        data.setDataPosition(0);
        call(binder, 1, data);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        await(() -> !received.isEmpty() && !scanner.getScanCallbacks().isEmpty());
        assertEquals(List.of(1004), received);

        List<Object> requests = new ArrayList<>();
        ((ServiceContainer) NetworkUtil.instance).requestSource().requests.subscribe(
                new ConsumerObserver((ObjectConsumer) requests::add, (ObjectConsumer) requests::add));
        // a full request (info 0x01, service 1), as AdvertisementParserTest builds it
        byte[] payload = AdvertisementParserTest.payload(22, 4, 0, 1, 1, 1, 2, 0x0A, 3, 0x40, 10, 7, 14, 0x41, 17, 0x44);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(AdvertisementParserTest.record(payload, 15)), -40, 1_000_000L);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        await(() -> !requests.isEmpty());
        assertEquals(1, requests.size());
        RequestPacket request = (RequestPacket) requests.get(0);
        assertEquals("212223242526", request.address);
        assertEquals(-40, request.rssi);

        call(binder, 2, withMessenger(client));
        await(() -> received.size() > 1);
        assertEquals(List.of(1004, 1005), received);
        assertTrue(scanner.getScanCallbacks().isEmpty());
        controller.destroy();
    }
}
