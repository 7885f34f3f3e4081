/*
 * Covers the remaining provider methods through ContentResolver calls. Where an answer depends on
 * stored or cached state, the test sets that state directly. This covers Aware link counts, the
 * Bluetooth and discovery switches, compatibility answers from stored policy, next-sync times
 * written by the update callback, and buddy capabilities that depend on the installed agent's
 * version. The container the providers use, which the tests also reach through checker(), is
 * rebuilt once the singleton is cleared.
 */
package com.samsung.android.mdx.kit.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.continuity.discovery.VisibilityStorageTest;
import app.mde.device.MessageKind;
import app.session.AppSessionManager;
import app.update.AppUpdateCallback;
import app.update.StoreAppInfo;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.wifi.aware.AwareResourceChecker;

/**
 * The provider methods beyond each provider's first job test: counts, radio switches, cached
 * answers and the update check's next-sync time.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderBranchesTest {
    private static final String UTILITY = "com.samsung.android.mdx.kit.utility";
    private Context app;

    @Before
    public void setUp() {
        NetworkUtil.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a new provider instance each call. Only state kept outside it links one call to
     * the next: preferences, the container or the package manager.
     */
    private static Bundle call(Class<? extends ContentProvider> provider, String authority, String method, Bundle extras) {
        Robolectric.setupContentProvider(provider, authority);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://" + authority), method, null, extras);
    }

    /**
     * Every utility count method reads the link type from the same extra, so one helper serves all
     * three.
     */
    private static Bundle utility(String method, String type) {
        Bundle extras = new Bundle();
        extras.putString("connectivity_key_connection_type", type);
        return call(UtilityContentProvider.class, UTILITY, method, extras);
    }

    private static int connected(String type) {
        return utility("connectivity_get_connected_count", type).getInt("connectivity_key_current_connected_count");
    }

    private static int max(String type) {
        return utility("connectivity_get_max_client_count", type).getInt("connectivity_key_max_client_count");
    }

    private static int available(String type) {
        return utility("get_available_count", type).getInt("key_available_count");
    }

    private static boolean op(String method, Bundle extras) {
        return call(UtilityContentProvider.class, UTILITY, method, extras).getBoolean("key_api_operation_result");
    }

    /**
     * Allows a minute of slack because the callback reads its own clock after the test has taken
     * now.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 60000);
    }

    private static Bundle enable(boolean on) {
        Bundle extras = new Bundle();
        extras.putBoolean("key_enable", on);
        return extras;
    }

    /**
     * Returns the checker from the same container the utility provider reaches through
     * NetworkUtil, so writing its fields changes the provider's answers.
     */
    private AwareResourceChecker checker() {
        return ((ServiceContainer) NetworkUtil.getInstance(app)).getGatewayProvider();
    }

    @Test
    public void awareCountsDependOnAwareSupport() {
        // No Aware on this device: nothing connected, nothing available, no maximum.
        assertEquals(0, connected("AWARE"));
        assertEquals(0, max("AWARE"));
        assertEquals(0, available("AWARE"));
        // Only Aware is counted; the other links answer -1, an unknown type 0.
        assertEquals(-1, connected("P2P"));
        assertEquals(-1, connected("LAN"));
        assertEquals(0, connected("BLE"));

        // Marking Wi-Fi enabled in the cache lets the Aware maximum be computed. It becomes 1 and
        // is persisted to preferences, while P2P still reports 0.
        checker().wifiEnabledCache = true;
        assertEquals(1, max("AWARE"));
        assertEquals(1, app.getSharedPreferences("UtilityRepository", 0).getInt("AWARE_NDP_MAX_COUNT", -1));
        assertEquals(0, max("P2P"));
        // Supported but no Aware manager (no Aware hardware): the count is unknown.
        assertEquals(-1, connected("AWARE"));
        assertEquals(0, available("AWARE"));
    }

    @Test
    public void bluetoothIsSwitchedThroughTheAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each switch returns true, and the shadow adapter's state follows it.
        assertTrue(op("enable_bluetooth", null));
        assertTrue(adapter.isEnabled());
        assertTrue(op("disable_bluetooth", null));
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void wifiScanAndDiscoverySwitchesNeedArguments() {
        // Without key_enable the scan switch is refused.
        assertFalse(op("allow_wifi_scan", null));
        // Off the maker's platform the scan switch cannot be reached.
        assertFalse(op("allow_wifi_scan", enable(true)));

        // Null extras fail. true adds REQUEST to the checker's set, and false removes it again.
        assertFalse(op("set_protocol_x_discovery", null));
        assertTrue(op("set_protocol_x_discovery", enable(true)));
        assertTrue(checker().protocolXDiscovery.contains(MessageKind.REQUEST));
        op("set_protocol_x_discovery", enable(false));
        assertFalse(checker().protocolXDiscovery.contains(MessageKind.REQUEST));
        assertNull(call(UtilityContentProvider.class, UTILITY, "no_such_method", null));
    }

    @Test
    public void compatibilityUsesTheStoredPolicyUntilTheNextSyncTime() {
        String authority = "com.samsung.android.mdx.kit.compatibility";
        android.content.SharedPreferences prefs = app.getSharedPreferences("store_app_info_file_name", 0);
        long before = System.currentTimeMillis();
        // The first check with no stored policy returns 1. It schedules the next sync 345600000 ms
        // (4 days) ahead, bounded by the clock before and after the call.
        assertEquals(1, call(CompatibilityContentProvider.class, authority, "checkCompatibility", new Bundle()).getInt("checkCompatibility"));
        long next = prefs.getLong("key_stub_call_next_time", 0);
        assertTrue(next >= before + 345600000L && next <= System.currentTimeMillis() + 345600000L);

        prefs.edit().putLong("key_policy_latest_version_code", Long.MAX_VALUE - 1).commit();
        // With a stored latest version code of Long.MAX_VALUE - 1 the answer becomes 3.
        assertEquals(3, call(CompatibilityContentProvider.class, authority, "x@checkCompatibility", new Bundle()).getInt("checkCompatibility"));
        prefs.edit().putLong("key_policy_force_update_version_code", Long.MAX_VALUE - 1).commit();
        // Adding the same force-update code changes the answer to 2, so force-update is checked
        // before latest version.
        assertEquals(2, call(CompatibilityContentProvider.class, authority, "checkCompatibility", new Bundle()).getInt("checkCompatibility"));
        // The next-sync time is unchanged, so both answers came from the stored policy without a
        // new sync being scheduled.
        assertEquals(next, prefs.getLong("key_stub_call_next_time", 0));
        // An unknown method after the prefix returns null.
        assertNull(call(CompatibilityContentProvider.class, authority, "app@unknown", new Bundle()));
    }

    @Test
    public void theUpdateCheckResultSetsThePolicyAndTheNextSync() {
        String authority = "com.samsung.android.mdx.kit.compatibility";
        // Takes the session manager from the provider instance, so the callbacks write to the
        // preferences the provider later reads.
        AppSessionManager checker = Robolectric.setupContentProvider(CompatibilityContentProvider.class, authority).getSessionManager();
        android.content.SharedPreferences prefs = app.getSharedPreferences("store_app_info_file_name", 0);
        long now = System.currentTimeMillis();
        // A server error backs off for a day, a connection error for six hours.
        new AppUpdateCallback(checker, 3).accept(new IllegalStateException("HTTP code=503"));
        assertNear(now + 86400000L, prefs.getLong("key_stub_call_next_time", 0));
        // This value replaces the previous one rather than adding to it: now plus six hours, not
        // plus thirty.
        new AppUpdateCallback(checker, 3).accept(new java.io.IOException("unreachable"));
        assertNear(now + 21600000L, prefs.getLong("key_stub_call_next_time", 0));

        // A parsed result with version code 9 and a force-update item naming MdxKitService with
        // value 7 resets the interval to 4 days. It also stores a policy under which the next
        // check answers 2.
        new AppUpdateCallback(checker, 2).accept(StoreAppInfo.parse("<resultCode>2</resultCode><versionCode>9</versionCode><extraValue>"
                + "{\"service\":[{\"code\":1,\"name\":\"Force-update\",\"items\":[{\"key\":\"MdxKitService\",\"value\":7}]}]}</extraValue>"));
        assertNear(now + 345600000L, prefs.getLong("key_stub_call_next_time", 0));
        assertEquals(2, call(CompatibilityContentProvider.class, authority, "checkCompatibility", new Bundle()).getInt("checkCompatibility"));
    }

    @Test
    public void buddyCapabilitiesNeedARecentAccountAgent() {
        // The fake capability provider answers from a static map, so the map is cleared and
        // refilled before the provider is registered under the queried authority.
        VisibilityStorageTest.SharingProvider.values.clear();
        VisibilityStorageTest.SharingProvider.values.put("/socialfeature", "buddy_certificate_sharing");
        VisibilityStorageTest.SharingProvider.values.put("/accountbaseservice", 1);
        Robolectric.setupContentProvider(VisibilityStorageTest.SharingProvider.class,
                "com.samsung.android.mobileservice.provider.MobileServiceCapabilityProvider");
        boolean[] none = {false, false};
        // With no agent package installed, neither capability is reported.
        assertArrayEquals(none, buddyCapabilities());
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.samsung.android.mobileservice";
        agent.setLongVersionCode(1_100_000_000L);
        shadowOf(app.getPackageManager()).installPackage(agent);
        // Version 1_100_000_000 enables only the buddy-device capability. 1_210_000_000 also
        // enables account-based service, so that threshold lies above 1_100_000_000 and at most
        // 1_210_000_000.
        assertArrayEquals(new boolean[] {true, false}, buddyCapabilities());
        // Reinstalling the same PackageInfo replaces the installed version code.
        agent.setLongVersionCode(1_210_000_000L);
        shadowOf(app.getPackageManager()).installPackage(agent);
        assertArrayEquals(new boolean[] {true, true}, buddyCapabilities());
    }

    /** capability_buddy_device and is_account_based_service_supported, each from a fresh container. */
    private boolean[] buddyCapabilities() {
        // Clearing the singleton before each pair of calls makes a new container read the agent's
        // current version instead of reusing the one from the previous pair.
        NetworkUtil.instance = null;
        return new boolean[] {
                call(CapabilityContentProvider.class, "com.samsung.android.mdx.kit.capability", "capability_buddy_device", null).getBoolean("key_is_supported"),
                call(BuddyServiceSignUpContentProvider.class, "com.samsung.android.mdx.kit.buddyservicesignup",
                        "is_account_based_service_supported", null).getBoolean("key_is_account_based_service_supported")};
    }
}
