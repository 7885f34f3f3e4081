package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * A client binds the discovery service and starts discovery through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryServiceTest {
    private static final String DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService";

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
}
