package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A client starts and binds the connection service and asks it about a peer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionServiceTest {
    private static final String DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceConnectionService";

    @Test
    public void startedServiceRunsAndReportsAnUnknownPeerAsDisconnected() throws Exception {
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class,
                new Intent().putExtra("REASON", 1)).create().startCommand(0, 1);
        DeviceConnectionService service = controller.get();
        assertTrue(((AtomicBoolean) service.runState.running).get());

        IBinder binder = service.onBind(new Intent());
        assertNotNull(binder);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString("no-such-device");
        data.writeInt(0);
        data.setDataPosition(0);
        assertTrue(binder.transact(6, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(0, reply.readInt());
        controller.destroy();
    }
}
