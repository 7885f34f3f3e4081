/*
 * Answers capability queries from call() by method name, each in a new Bundle, and returns null
 * for unknown names. Most answers are constants. The permission branch checks the scan and
 * fine-location permissions with the caller's binder identity cleared. The buddy branch asks
 * SocialServiceRepository whether the feature is supported.
 */
package com.samsung.android.mdx.kit.provider;

import app.util.AppLog;

import app.nsd.NsdServerRepository;

import app.netutil.ServiceContainer;

import continuity.provider.AbstractContinuityProvider;

import app.social.SocialServiceRepository;

import app.options.ConnectionOptions;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

public class CapabilityContentProvider extends AbstractContinuityProvider {
    private static final String TAG = "CapabilityContentProvider";

    @Override
    public final Bundle handleCall(String method, Bundle bundle) {
        AppLog.debug(TAG, "handleCall", "method = " + method);
        Bundle bundle2 = null;
        int i = 2;
        switch (method) {
            case "flags":
                bundle2 = new Bundle();
                // A fixed int under the key ret that does not depend on device state.
                bundle2.putInt("ret", 510);
                return bundle2;
            case "capability_discovery_policy":
                bundle2 = new Bundle();
                bundle2.putBoolean("key_is_supported", true);
                return bundle2;
            case "capability_uwb_state":
            // Both UWB queries share one answer, false.
            case "capability_uwb_ranging":
                bundle2 = new Bundle();
                bundle2.putBoolean("key_is_supported", false);
                return bundle2;
            case "capability_uwb_restrict":
                bundle2 = new Bundle();
                // This query stores an int, not a boolean, under the same key name the boolean
                // answers use.
                bundle2.putInt("key_is_supported", -100);
                return bundle2;
            case "capability_permission_restrict":
                // With the identity cleared, the permission checks below run as this process, not
                // as the caller.
                long clearCallingIdentity = Binder.clearCallingIdentity();
                NsdServerRepository storeA = ((ServiceContainer) getStorage()).getStoreA();
                storeA.getClass();
                // 0: allowed, 1: scan permission missing, 2: fine location missing
                if (Build.VERSION.SDK_INT <= 30) {
                    if (storeA.hasScanPermission()) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                } else if (storeA.hasScanPermission()) {
                    if (storeA.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                        i = 0;
                    }
                } else {
                    i = 1;
                }
                // The caller's identity is restored before the result is built.
                Binder.restoreCallingIdentity(clearCallingIdentity);
                bundle2 = new Bundle();
                bundle2.putInt("key_is_supported", i);
                return bundle2;
            case "capability_buddy_device":
                bundle2 = new Bundle();
                SocialServiceRepository socialServiceRepository = (SocialServiceRepository) ((ConnectionOptions) getRepository()).accountRepository;
                // Unlike the permission branch, this one keeps the caller's binder identity.
                bundle2.putBoolean("key_is_supported", socialServiceRepository.isFeatureSupported());
                return bundle2;
            default:
                return null;
        }
    }

    @Override
    public final boolean onCreate() {
        return true;
    }
}
