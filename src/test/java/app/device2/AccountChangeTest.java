/*
 * Checks that account changes reach LocalDeviceRepository and clear its pending devices. The
 * repository comes from the ServiceContainer built by NetworkUtil.getInstance. A pending device is
 * stored, an account change is triggered, and pendingClearedWithin polls until the pending cache
 * is empty. This runs twice, first through the sign-out broadcast and then through
 * CloudMdeRepository.updateAccount, so the second pass shows the change stream still delivers
 * after the first change.
 */
package app.device2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.mde.device.DeviceId;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account changes reach the device repository: each one drops the devices waiting for
 * resolution, and the stream stays open for the next change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {
    @Before
    public void resetProcessState() {
        // Clearing the singleton gives each test its own container and repository.
        NetworkUtil.instance = null;
    }

    @Test
    public void aSignOutAndANewAccountIdEachReachTheDeviceRepository() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceContainer container = (ServiceContainer) NetworkUtil.getInstance(app);
        LocalDeviceRepository devices = container.getSessionManager();

        // A sign-out becomes RESET, which is sent again after RESET_DELAY.
        devices.putPendingDevice(pending("A1B2C3D4E5F6"), SystemClock.elapsedRealtime());
        // The second argument limits delivery to receivers that hold that permission.
        app.sendBroadcast(new Intent("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"),
                "com.osp.app.signin.BROADCAST_PERMISSION");
        // Six seconds leaves room for RESET to be sent a second time after RESET_DELAY.
        assertTrue(pendingClearedWithin(devices, 6000));

        // A new account id afterwards is still heard.
        devices.putPendingDevice(pending("0A0B0C0D0E0F"), SystemClock.elapsedRealtime());
        // A new account id, bytes 1 to 5, is a second kind of change that also has to clear the
        // pending cache.
        container.getResolver().updateAccount("test", new AccountInfo(null, new byte[] {1, 2, 3, 4, 5}));
        assertTrue(pendingClearedWithin(devices, 6000));
    }

    private static DeviceIdentity pending(String id) {
        return new DeviceIdentity(DeviceType.CONTACT_DEVICE, new DeviceRecord(id, null, null, null, DeviceId.EMPTY));
    }

    /**
     * The wait polls every 50 ms, so 6000 ms allows up to 120 checks; each check first drains the
     * main looper so posted handlers get to run.
     */
    private static boolean pendingClearedWithin(LocalDeviceRepository devices, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            // pendingCache is a plain HashMap, so it is read while holding devices.macAddress as
            // the lock.
            synchronized (devices.macAddress) {
                if (((HashMap) devices.pendingCache).isEmpty()) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        // False means the cache still held devices when the time ran out.
        return false;
    }
}
