/*
 * Drives the receiver's handling logic directly on the test thread and checks its effects. These
 * are service starts with their REASON extras, visibility-state requests to the sharing app, the
 * stored visibility level, the global visibility setting and feature flags. Discovery is gated by
 * the visibility level together with the Bluetooth scan permission, or fine location on the build
 * that needs the GNSS workaround. Several tests set these inputs before sending intents.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import app.connection.DispatchTask;
import app.command.DeviceCapabilities;
import app.connection.PendingRequest;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.device3.GnssMonitorRepository;
import app.mde.device.MessageKind;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.functional.ObjectConsumer;
import app.sharing.AwareTaskDispatcher;
import app.state.BooleanStateHolder;
import observers.Cancellable;
import app.social.PackageMeta;
import app.wifi.aware.AwareResourceChecker;

/**
 * Each system broadcast the receiver takes is handled by DispatchTask kind 6 (as onReceive queues it),
 * against the container's visibility repository and the discovery-permission rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverActionsTest {
    private static final String VISIBILITY = "com.samsung.android.sharelive.DEVICE_VISIBILITY";
    private static final String JOB = "com.samsung.android.mdx.kit.ACTION_JOB_SERVICE_TRIGGERED";
    private Application app;
    private ServiceContainer container;
    private PhoneVisibilityRepository visibility;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a container for this test's application
        // instead of returning the one from an earlier test, so stored levels and flags do not
        // leak between tests.
        NetworkUtil.instance = null;
        app = RuntimeEnvironment.getApplication();
        container = (ServiceContainer) NetworkUtil.getInstance(app);
        visibility = container.getCallbackSender();
    }

    private void receive(Intent intent) {
        // Running the task inline instead of queuing it makes every effect visible as soon as
        // receive returns.
        new DispatchTask(6, container, intent).run();
    }

    private void receive(String action, String key, int value) {
        receive(new Intent(action).putExtra(key, value));
    }

    /**
     * Drains the started-service queue, so each call returns only the REASON values of starts
     * since the previous call. A start without the extra is recorded as -1.
     */
    private List<Integer> startedReasons() {
        List<Integer> reasons = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            reasons.add(i.getIntExtra("REASON", -1));
        }
        return reasons;
    }

    /**
     * Sets both conditions that isVisibilityAllowed checks in the first test: EVERYONE visibility
     * and the scan permission.
     */
    private void allowDiscovery() {
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.EVERYONE);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
    }

    /**
     * Installs the aware service and sharing app packages. Only the sharing app carries the extend
     * metadata with the given JSON, which is read on the package-replaced reload.
     */
    private void installSharingApps(String shareExtend) {
        Bundle meta = new Bundle();
        meta.putString("com.samsung.android.app.sharelive.extend", shareExtend);
        for (String name : new String[] {"com.samsung.android.aware.service", "com.samsung.android.app.sharelive"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.metaData = name.endsWith("sharelive") ? meta : null;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void discoveryNeedsVisibilityAndScanPermission() {
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.NO_ONE);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
        // A hidden level (NO_ONE) blocks discovery even when the scan permission is granted.
        assertFalse(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_SCAN");
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.MY_DEVICE_ONLY);
        assertFalse(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));
        // MY_DEVICE_ONLY is not asked to turn visibility off; EVERYONE is.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.EVERYONE);
        // EVERYONE without the scan permission is refused. It also sends the sharing app's
        // component an explicit request with enable_service false, which is this test's first
        // broadcast.
        assertFalse(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.samsung.android.app.sharelive.UPDATE_VISIBILITY_STATE", request.getAction());
        assertEquals("com.samsung.android.app.sharelive", request.getComponent().getPackageName());
        assertFalse(request.getBooleanExtra("enable_service", true));
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
        // With both conditions met, discovery is allowed, and the default build needs no GNSS
        // monitor.
        assertTrue(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));
        assertFalse(DeviceDiscoverySystemReceiver.isGnssMonitorRequired(container));
    }

    @Test
    public void olderGalaxyA54BuildsKeepDiscoveringWhileHiddenThroughTheGnssWorkaround() {
        // Release, model and incremental build decide requiresWorkaround. Only the incremental
        // differs between the two checks: AWF4 gives false, and the rest of the test runs on AWE3.
        ShadowBuild.setVersionRelease("13");
        ShadowBuild.setModel("sm-a546b");
        ShadowBuild.setVersionIncremental("A546BXXU1AWF4");
        assertFalse(new GnssMonitorRepository(app, container.getStoreA()).requiresWorkaround());
        ShadowBuild.setVersionIncremental("A546BXXU1AWE3");
        visibility.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.NO_ONE);
        // On this build a hidden device is still refused at first, but granting fine location
        // makes it allowed, unlike the default-build case above.
        assertFalse(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertTrue(DeviceDiscoverySystemReceiver.isVisibilityAllowed(visibility, container));

        // Package replacement then starts the service with reason 3 and sends the sharing app a
        // visibility-state request with enable_service false.
        receive(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        assertEquals(List.of(3), startedReasons());
        Intent sync = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.samsung.android.app.sharelive.UPDATE_VISIBILITY_STATE", sync.getAction());
        assertFalse(sync.getBooleanExtra("enable_service", true));
    }

    @Test
    public void jobsAreScheduledOnlyWhenDiscoveryIsAllowed() {
        // Nothing is allowed yet, so neither boot nor a job trigger starts the service.
        receive(new Intent("android.intent.action.BOOT_COMPLETED"));
        receive(JOB, "jobType", 1);
        assertEquals(List.of(), startedReasons());

        allowDiscovery();
        receive(new Intent("android.intent.action.BOOT_COMPLETED"));
        receive(JOB, "jobType", 1);
        receive(JOB, "jobType", 2);
        receive(JOB, "jobType", 3);
        receive(new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        receive(new Intent("com.samsung.android.mdx.kit.UNKNOWN"));
        // Six intents give four starts. The final 3 matches the package-replaced start of the GNSS
        // test, so the unknown action, sent after it, starts nothing. Boot plus the three job
        // types account for 2, 4 and 5.
        assertEquals(List.of(2, 4, 5, 3), startedReasons());
    }

    @Test
    public void settingsRequestStartsTheServiceEvenWhenHidden() {
        // Unlike the boot and job intents, this one starts DeviceConnectionService without
        // allowDiscovery, and it forwards the device id extra.
        receive(new Intent("com.samsung.android.mcfds.mydevice.CHANGE_SETTINGS_REQUEST").putExtra("APP_DEVICE_ID", "dev1"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DeviceConnectionService.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("REASON", -1));
        assertEquals("dev1", started.getStringExtra("APP_DEVICE_ID"));
    }

    @Test
    public void privacyAgreementStoresThePrivateNumber() {
        receive(new Intent("com.samsung.android.sharelive.PRIVACY_AGREED").putExtra("privacy_value", "+821012345678"));
        assertEquals("+821012345678", visibility.getPrivateNumber());
        // A second agreement without privacy_value overwrites the stored number with an empty
        // string instead of keeping the previous one.
        receive(new Intent("com.samsung.android.sharelive.PRIVACY_AGREED"));
        assertEquals("", visibility.getPrivateNumber());
    }

    @Test
    public void legacyVisibilityValueIsResolvedAndTheTypeExtraIgnored() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN");
        Intent intent = new Intent(VISIBILITY)
                .putExtra("device_visibility", 0).putExtra("feature", new byte[] {1, 2})
                .putExtra("protocolx_discovery", true).putExtra("media", 5);
        // Without feature 4096 the legacy device_visibility value decides the level: 0 maps to
        // EVERYONE and is mirrored as 1 in the global setting. The feature, protocol and media
        // extras are applied in the same pass.
        receive(intent);
        assertEquals(VisibilityLevel.EVERYONE, visibility.getVisibilityType());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "mcf_quick_share_visibility", -1));
        // The feature byte array extra is stored as given and compared by content.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) visibility.features);
        AwareResourceChecker checker = (AwareResourceChecker) container.getAwareResourceChecker();
        // protocolx_discovery true adds RESPONSE to the checker's set. The next intent omits the
        // extra and RESPONSE is removed, so a missing extra counts as false.
        assertTrue(checker.protocolXDiscovery.contains(MessageKind.RESPONSE));
        assertEquals(List.of(1), startedReasons());

        // Legacy value 1 maps to CONTACTS_ONLY.
        receive(VISIBILITY, "device_visibility", 1);
        assertEquals(VisibilityLevel.CONTACTS_ONLY, visibility.getVisibilityType());
        assertFalse(checker.protocolXDiscovery.contains(MessageKind.RESPONSE));
        // Without feature 4096 the type extra means nothing: the stored setting (none: hidden) is used.
        receive(VISIBILITY, "device_visibility_type", 3);
        assertEquals(VisibilityLevel.NO_ONE, visibility.getVisibilityType());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "mcf_quick_share_visibility", -1));
        // The drain returns [1] again, so across the two intents since the last drain exactly one
        // start with reason 1 happened.
        assertEquals(List.of(1), startedReasons());
    }

    @Test
    public void packageReplacedReloadsFeature4096WhichSelectsTheTypeExtra() {
        // The thread pool here is the dispatcher that holds the feature flags checked in this
        // test.
        AwareTaskDispatcher features = container.getThreadPool();
        assertFalse(features.hasFeature(4096));
        installSharingApps("{\"visibility_off\":true}");
        // Installing the metadata alone does not set 4096; the flag only changes on the reload
        // below.
        assertFalse(features.hasFeature(4096));
        List<Object> emitted = new ArrayList<>();
        ((BooleanStateHolder) features.secondary).subscribe(new Cancellable((ObjectConsumer) emitted::add, (ObjectConsumer) e -> { }));
        // The reload reads the metadata: 4096 becomes set, and the subscriber added just before
        // sees exactly one true.
        receive(new Intent("com.samsung.android.aware.service.PACKAGE_REPLACED"));
        assertTrue(features.hasFeature(4096));
        assertEquals(List.of(true), emitted);

        // With 4096 the type extra wins. Type 2 gives CONTACTS_ONLY even though device_visibility
        // 0 gave EVERYONE in the legacy test, and type 1 gives MY_DEVICE_ONLY.
        receive(new Intent(VISIBILITY).putExtra("device_visibility_type", 2).putExtra("device_visibility", 0));
        assertEquals(VisibilityLevel.CONTACTS_ONLY, visibility.getVisibilityType());
        receive(VISIBILITY, "device_visibility_type", 1);
        assertEquals(VisibilityLevel.MY_DEVICE_ONLY, visibility.getVisibilityType());
        // With only device_visibility 0 and no type extra the result is NO_ONE, so under 4096 the
        // legacy extra no longer selects the level.
        receive(VISIBILITY, "device_visibility", 0);
        assertEquals(VisibilityLevel.NO_ONE, visibility.getVisibilityType());
    }

    @Test
    public void theAppCodecSetsTheSequenceUntilItChanges() {
        container.getThreadPool().tertiary = new PackageMeta(4);
        PendingRequest media = container.getDispatcher();
        receive(VISIBILITY, "media", 5);
        // The stored sequence id follows the media value: 5 gives 0x85 here, and 6 gives 0x86
        // below.
        assertEquals((byte) 0x85, new DeviceCapabilities(container).loadSequenceId());
        receive(VISIBILITY, "media", 5);
        // Repeating the same value leaves 0x85 on the dispatcher's callback; a different value
        // clears it to null.
        assertEquals((byte) 0x85, media.callback);
        receive(VISIBILITY, "media", 6);
        assertNull(media.callback);
        assertEquals((byte) 0x86, new DeviceCapabilities(container).loadSequenceId());
    }
}
