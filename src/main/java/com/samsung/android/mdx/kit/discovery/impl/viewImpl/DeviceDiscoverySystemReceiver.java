/*
 * Checks visibility settings and permissions before discovery, and routes system broadcasts into
 * the app's task queue. onReceive ignores users for whom SystemApi.isNotSecureFolder is false. For
 * everyone else it wraps the intent in a DispatchTask posted to the container's page store. The
 * static checks combine the visibility setting, the scan permission and a GNSS monitor workaround.
 * The static requests either broadcast an explicit intent to the sharing app or start
 * DeviceConnectionService as the current user. The four methods near the end only forward to these
 * under other names.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import app.util.AppLog;

import app.connection.DispatchTask;

import app.continuity.discovery.PhoneVisibilityRepository;

import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

import app.mde.device.VisibilityLevel;

import app.device3.GnssMonitorRepository;

import app.device4.SystemApi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceDiscoverySystemReceiver extends BroadcastReceiver {
    public static final int NO_REASON = 0;
    private static final String TAG = "DeviceDiscoverySystemReceiver";

    /**
     * Verify visibility is allowed
     *
     * @param phoneVisibilityRepository visibility settings
     * @param serviceContainer          ServiceContainer instance
     * @return true if visibility is allowed.
     */
    public static boolean isVisibilityAllowed(
            PhoneVisibilityRepository phoneVisibilityRepository,
            ServiceContainer serviceContainer) {
        // When visibility is off, the result comes from the GNSS check, so this can still return
        // true if the workaround is required and fine location is granted.
        if (!phoneVisibilityRepository.isVisibleToOthers()) {
            AppLog.info(TAG, "isVisibilityAllowed", "no - visibility off");
            return isGnssMonitorRequired(serviceContainer);
        }
        if (!serviceContainer.getStoreA().hasScanPermission()) {
            AppLog.error(TAG, "isVisibilityAllowed", "no scan permission");
            VisibilityLevel visibility = phoneVisibilityRepository.getVisibilityType();
            // Only EVERYONE and CONTACTS_ONLY cause a broadcast asking the sharing app to disable
            // visibility. Every level then falls through to the GNSS check.
            if (visibility == VisibilityLevel.EVERYONE || visibility == VisibilityLevel.CONTACTS_ONLY) {
                requestVisibility(serviceContainer.getAppContext(), false);
            }
            return isGnssMonitorRequired(serviceContainer);
        }
        // Reached only when visibility is on and the scan permission is granted.
        return true;
    }

    /**
     * Checks if GnssMonitor is required.
     *
     * @param serviceContainer ServiceContainer instance
     * @return true if GNSS monitor is required
     */
    public static boolean isGnssMonitorRequired(ServiceContainer serviceContainer) {
        // Both conditions must hold: the repository reports that the workaround is needed, and
        // fine location is granted. The event bus is cast to GnssMonitorRepository, so the
        // container has to supply that type.
        if (((GnssMonitorRepository) serviceContainer.getEventBus()).requiresWorkaround()
                && serviceContainer.getStoreA().hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            AppLog.info(TAG, "isGnssMonitorRequired", "required");
            return true;
        }
        return false;
    }

    /**
     * Asks the sharing app to enable or disable visibility.
     *
     * @param applicationContext application context instance
     * @param enable             to enable or disable visibility
     */
    public static void requestVisibility(Context applicationContext, boolean enable) {
        try {
            Intent intent = new Intent("com.samsung.android.app.sharelive.UPDATE_VISIBILITY_STATE");
            intent.putExtra("enable_service", enable);
            // The explicit component aims the broadcast at one receiver. Any exception from
            // building or sending it is logged and swallowed, so callers get no failure signal.
            intent.setComponent(new ComponentName("com.samsung.android.app.sharelive",
                    "com.samsung.android.app.sharelive.presentation.receiver.VisibilityStateReceiver"));
            intent.putExtra("calling_from", "com.samsung.android.mdx.kit");
            AppLog.info(TAG, "requestVisibility", "enable_service " + enable);
            applicationContext.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.errorWithCause(TAG, "requestVisibility", e);
        }
    }

    /**
     * Requests the DeviceConnectionService to start.
     *
     * @param reason      Reason
     * @param context     Context
     * @param appDeviceId App device id
     */
    public static void startDeviceConnectionService(int reason, Context context, String appDeviceId) {
        String TAG2 = TAG;
        Intent intent = new Intent();
        intent.setClassName(context, "com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService");
        intent.putExtra("REASON", reason);
        // The device id extra is added only when it is non-null and non-empty, so the service
        // cannot tell an empty id from a missing one.
        if (appDeviceId != null && !appDeviceId.isEmpty()) {
            intent.putExtra("APP_DEVICE_ID", appDeviceId);
        }
        AppLog.info(TAG2, "startDeviceConnectionService", "Reason: " + reason);
        try {
            // A failure to start the service is logged and dropped; the caller is not told.
            SystemApi.startServiceAsUser(context, intent);
        } catch (Exception e) {
            AppLog.errorWithCause(TAG2, "startDeviceConnectionService", e);
        }
    }

    /** Names the dispatch task calls these checks and requests by. */
    public static boolean isDiscoveryAllowed(PhoneVisibilityRepository repository, ServiceContainer container) {
        return isVisibilityAllowed(repository, container);
    }

    public static boolean isVisibilitySyncNeeded(ServiceContainer container) {
        return isGnssMonitorRequired(container);
    }

    public static void updateVisibility(Context context, boolean enable) {
        requestVisibility(context, enable);
    }

    public static void scheduleJob(int reason, Context context, String appDeviceId) {
        startDeviceConnectionService(reason, context, appDeviceId);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored without logging.
        if (context != null && intent != null) {
            int userId = SystemApi.getUserId();
            // For users where isNotSecureFolder returns false, the broadcast is dropped after the
            // user id is logged.
            if (!SystemApi.isNotSecureFolder(userId)) {
                AppLog.info(TAG, "onReceive", "Not available for user(" + userId + ")");
                return;
            }
            AppLog.info(TAG, "onReceive", "action : " + intent.getAction());
            ServiceContainer serviceContainer = (ServiceContainer) NetworkUtil.getInstance(context);
            // The work is queued instead of running in onReceive; the whole intent and the
            // container go to the DispatchTask.
            serviceContainer.getPageStore().postDiscovery(new DispatchTask(6, serviceContainer, intent));
        }
    }
}
