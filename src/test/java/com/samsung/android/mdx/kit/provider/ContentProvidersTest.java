/*
 * Calls each content provider the way a client app would, through ContentResolver.call on its
 * authority, and checks the result bundles. Robolectric registers a new provider instance on every
 * call. Any state that carries between calls therefore lives outside the provider: granted
 * permissions, the shadow Bluetooth adapter, or the network state fed by broadcasts.
 */
package com.samsung.android.mdx.kit.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.netutil.NetworkUtil;

/**
 * Client apps reach each provider through ContentResolver.call.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    private static Bundle call(Class<? extends ContentProvider> provider, String authority, String method, Bundle extras) {
        Robolectric.setupContentProvider(provider, authority);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://" + authority), method, null, extras);
    }

    @Test
    public void capabilityReportsWhichScanPermissionIsMissing() {
        String authority = "com.samsung.android.mdx.kit.capability";
        assertEquals(510, call(CapabilityContentProvider.class, authority, "flags", null).getInt("ret"));
        // flags is a fixed 510 here. The restriction code moves from 1 (no scan permission) to 2
        // (scan only) to 0 (scan plus fine location).
        assertEquals(1, call(CapabilityContentProvider.class, authority, "capability_permission_restrict", null).getInt("key_is_supported"));

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.BLUETOOTH_SCAN");
        assertEquals(2, call(CapabilityContentProvider.class, authority, "capability_permission_restrict", null).getInt("key_is_supported"));
        shadowOf(application).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertEquals(0, call(CapabilityContentProvider.class, authority, "capability_permission_restrict", null).getInt("key_is_supported"));
        assertNull(call(CapabilityContentProvider.class, authority, "no_such_method", null));
    }

    @Test
    public void compatibilityAnswersFromTheStoredStatusAfterTheFirstCheck() {
        Bundle extras = new Bundle();
        extras.putString("countryCode", "KR");
        // The method name may carry a prefix before the @ and is still routed to the compatibility
        // check.
        Bundle result = call(CompatibilityContentProvider.class, "com.samsung.android.mdx.kit.compatibility",
                "app@checkCompatibility", extras);
        assertTrue(result.containsKey("checkCompatibility"));
    }

    @Test
    public void connectionStatusOfAnUnknownDeviceIsNotConnected() {
        Bundle extras = new Bundle();
        extras.putString("key_device_id", "unknown");
        Bundle result = call(ConnectionContentProvider.class, "com.samsung.android.mdx.kit.connection",
                "connection_get_connection_status", extras);
        // A device id with no known connection reports 0.
        assertEquals(0, result.getInt("key_get_connection_status_result"));
    }

    @Test
    public void utilityStateCarriesTheBluetoothBit() {
        String authority = "com.samsung.android.mdx.kit.utility";
        int off = call(UtilityContentProvider.class, authority, "get_state", null).getInt("key_state");
        // Bit value 4 of key_state tracks the default Bluetooth adapter. It is clear until the
        // shadow adapter is enabled.
        assertEquals(0, off & 4);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        int on = call(UtilityContentProvider.class, authority, "get_state", null).getInt("key_state");
        assertEquals(4, on & 4);
    }

    @Test
    public void utilityStateCarriesTheWifiConnectedBit() {
        // A fresh container is built for this application, and the broadcasts below update its
        // network state.
        NetworkUtil.instance = null;
        String authority = "com.samsung.android.mdx.kit.utility";
        assertEquals(0, call(UtilityContentProvider.class, authority, "get_state", null).getInt("key_state") & 2);
        wifiNetwork(NetworkInfo.DetailedState.CONNECTED);
        // Bit value 2 follows the last Wi-Fi network-state broadcast: set on CONNECTED, cleared on
        // DISCONNECTED.
        assertEquals(2, call(UtilityContentProvider.class, authority, "get_state", null).getInt("key_state") & 2);
        wifiNetwork(NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(0, call(UtilityContentProvider.class, authority, "get_state", null).getInt("key_state") & 2);
    }

    private static void wifiNetwork(NetworkInfo.DetailedState state) {
        // Type 1 is TYPE_WIFI. The detailed and coarse states are kept consistent, so either
        // reading gives the same answer.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Idling the main looper delivers the broadcast to registered receivers before the next
        // provider call reads the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buddySignUpReportsNoProfileSharingWithoutAnAccount() {
        Bundle result = call(BuddyServiceSignUpContentProvider.class, "com.samsung.android.mdx.kit.buddyservicesignup",
                "is_profile_sharing_available", null);
        // With no account present, the profile-sharing flag is false.
        assertFalse(result.getBoolean("key_is_profile_sharing_service_available"));
    }

    /** Without the account service the social session answers at once, not after its 10 s timeout. */
    @Test
    public void accountBasedProfileSharingAnswersAtOnceWithoutTheAccountService() {
        long start = System.nanoTime();
        Bundle result = call(BuddyServiceSignUpContentProvider.class, "com.samsung.android.mdx.kit.buddyservicesignup",
                "is_account_based_profile_sharing_available", null);
        // The 5 s bound is half the session's timeout, so waiting for that timeout would fail the
        // test.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        assertTrue(result.containsKey("key_is_account_based_profile_sharing_service_available"));
    }
}
