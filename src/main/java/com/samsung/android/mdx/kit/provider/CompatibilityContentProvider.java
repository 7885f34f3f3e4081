/*
 * Answers compatibility calls whose method name may carry a prefix before the last '@'; only the
 * part after it picks the action. checkCompatibility records the caller's country code in a lazily
 * created AppSessionManager. It answers from the local update status while a stored next-check
 * time is still ahead, and asks the server otherwise. triggerAppUpdateUI starts a server check and
 * keeps the observer in a container owned by the manager. The whole call runs with the binder
 * caller identity cleared, and finally restores it.
 */
package com.samsung.android.mdx.kit.provider;

import app.core.TaggedWrapper;

import app.util.AppLog;

import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

import app.nsd.NsdServerRepository;

import app.session.AppSessionManager;

import app.update.AppUpdateCallback;

import app.social.ContinuityCallback;

import app.continuity.discovery.BleCallbackDispatcher;

import continuity.provider.AbstractContinuityProvider;

import V1.l_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;

public class CompatibilityContentProvider extends AbstractContinuityProvider {
    private static final String TAG = "CompatibilityContentProvider";
    public AppSessionManager appSessionManager;


    @Override
    public final Bundle handleCall(String str, Bundle bundle) {
        Bundle bundle2 = null;
        // 64 is '@'. When there is no '@', lastIndexOf gives -1 and the whole name is used. For
        // example, x@checkCompatibility gives checkCompatibility.
        String substring = str.substring(str.lastIndexOf(64) + 1);
        AppLog.debug(TAG, "handleCall", "method = " + str + " / subMethod = " + substring);
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
        // A sub-method that matches neither branch leaves bundle2 null, and null is returned.
        substring.getClass();
        if (substring.equals("checkCompatibility")) {
            bundle2 = new Bundle();
            AppSessionManager appSessionManager = getSessionManager();
            // A missing countryCode becomes NONE, the manager's initial value, so only a real
            // change is logged and stored.
            String string = bundle.getString("countryCode", "NONE");
            if (!((String) appSessionManager.first).equals(string)) {
                AppLog.info("AppUpdateChecker", "setCountryCode", "Update " + ((String) appSessionManager.first) + " to " + string);
                appSessionManager.first = string;
            }
            ((NsdServerRepository) appSessionManager.fourth).getClass();
            long currentTimeMillis = System.currentTimeMillis();
            // On the first call with no stored time, the next check is set 345600000 ms from now
            // and saved; later calls reuse the saved time.
            long j2 = ((SharedPreferences) appSessionManager.fifth).getLong("key_stub_call_next_time", 0);
            if (j2 == 0) {
                j2 = currentTimeMillis + 345600000;
                ((SharedPreferences) appSessionManager.fifth).edit().putLong("key_stub_call_next_time", j2).apply();
            }

            // Example: a stored time of 1000 and a current time of 900 give true, so the local
            // status is used; a current time of 1000 or later asks the server.
            boolean localDataValid = currentTimeMillis < j2;
            AppLog.info("AppUpdateChecker", "isLocalDataValid", "ret=" + localDataValid + " (currentTime=" + currentTimeMillis + ", next=" + j2 + ")");
            l_2 status;
            if (localDataValid) {
                status = l_2.d(appSessionManager.getAppUpdateStatus());
            } else {
                AppLog.info("AppUpdateChecker", "getCompatibilityStatus", "need to sync from server");
                status = new i2.d(new i2.h_2(appSessionManager.requestUpdateCheck((String) appSessionManager.first), new AppUpdateCallback(appSessionManager, 1), 1), new BleCallbackDispatcher(26), 1).f(1);
            }
            // The result is stored as an int under the sub-method name itself.
            bundle2.putInt(substring, (Integer) status.a());
        } else if (substring.equals("triggerAppUpdateUI")) {
            bundle2 = new Bundle();
            AppSessionManager appSessionManager2 = getSessionManager();
            // The container is created once per manager and then reused, so repeated triggers add
            // their observers to the same one.
            if ((W1.a_2) appSessionManager2.sixth == null) {
                appSessionManager2.sixth = new W1.a_2(0);
            }
            W1.a_2 disposables = (W1.a_2) appSessionManager2.sixth;
            l_2 remoteStatus = appSessionManager2.requestUpdateCheck((String) appSessionManager2.first);
            c2.d observer = new c2.d(1, new AppUpdateCallback(appSessionManager2, 0), new ContinuityCallback(26));
            remoteStatus.i(observer);
            disposables.c(observer);
        }
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        return bundle2;
    }

    public final AppSessionManager getSessionManager() {
        AppSessionManager appSessionManager;
        // Creation is synchronized on the inherited lock, so concurrent calls share one manager;
        // fields first through fifth are set before the manager is assigned to the field.
        synchronized(lock) {
            if (this.appSessionManager == null) {
                Context appContext = getContext().getApplicationContext();
                TaggedWrapper wrapper = new TaggedWrapper(appContext);
                NsdServerRepository storeA = ((ServiceContainer) NetworkUtil.getInstance(appContext)).getStoreA();
                AppSessionManager newSessionManager = new AppSessionManager();
                newSessionManager.first = "NONE";
                newSessionManager.second = appContext;
                newSessionManager.third = wrapper;
                newSessionManager.fourth = storeA;
                // These preferences hold the next-check time that checkCompatibility reads and
                // writes.
                newSessionManager.fifth = appContext.getSharedPreferences("store_app_info_file_name", 0);
                this.appSessionManager = newSessionManager;
            }
            appSessionManager = this.appSessionManager;
        }
        return appSessionManager;
    }

    @Override
    public final boolean onCreate() {
        return true;
    }
}
