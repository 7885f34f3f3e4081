/*
 * Checks that a package-replaced system broadcast, sent through the test application, leads to a
 * package-replaced announcement aimed at the sharing app's package. The handling does not finish
 * inside the send call, so a polling helper waits for the announcement.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest receiver handles a system broadcast on the service's work queue.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoverySystemReceiverTest {

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s in all), for the first recorded broadcast with
     * the given action. On timeout it returns null, so the caller's assertNotNull fails.
     */
    private static Intent awaitBroadcast(Application application, String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Idling the main looper first lets work posted back to the main thread run before the
            // recorded broadcasts are scanned.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(application).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void packageReplacedIsAnnouncedToTheSharingApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));

        Intent announced = awaitBroadcast(application, "com.samsung.android.mdx.kit.PACKAGE_REPLACED");
        assertNotNull(announced);
        assertEquals("com.samsung.android.app.sharelive", announced.getPackage());
    }
}
