/*
 * Shares one Wi-Fi Aware session among any number of callers keyed by request id. attach queues
 * the caller and then does one of three things: answers at once with the live session, waits for
 * an attach already under way, or asks the platform to attach. That platform attach may be delayed
 * after a recent detach. AwareAttachCallback later fills in the session. When the last request
 * leaves, or on close or detachAll, detachSession releases the session and records the time that
 * drives the delay. The platform's pre-enable or opportunistic mode follows the set of queued
 * requests.
 */
package app.wifi.aware;

import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareSession;
import android.os.Build;
import android.os.SystemClock;

import app.aware.AttachListener;
import app.aware.AwareEnvironment;
import app.aware.AwareManagerHost;
import app.config.AppConfig;
import app.connection.ActionDispatcher;
import app.device3.ThreadPools;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.tasks.DeferredRunnable;
import app.util.AppLog;
import app.util.ConnectionFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public final class AwareAttachManager implements AwareManagerHost {
    public final WifiAwareManager wifiAwareManager;
    public final NsdServerRepository systemServices;
    public final NsdServerRepository clock;
    public final ThreadPools workerSettings;
    /**
     * attach treats a non-empty map as an attach already under way or a session already held, so
     * only the caller that fills an empty map asks the platform to attach.
     */
    public final HashMap<String, AttachRequest> requests = new HashMap<>(4);
    public final AwareEnvironment environment;

    public WifiAwareSession wifiAwareSession;
    public c2.f_2 attachSubscription;
    public long lastDetachTime;
    public Boolean preEnableSupported;
    public Boolean opportunisticSupported;
    /**
     * Holds the last value sent to the platform. It is null when the map was empty at that point,
     * so the next non-empty state is always sent.
     */
    public Boolean preEnableApplied;
    public Integer cachedVersion;
    /** The platform's service-info limit, read once by the sessions; null until known. */
    public Integer maxServiceInfoLength;

    public AwareAttachManager(ServiceContainer services) {
        workerSettings = services.getPageStore();
        systemServices = services.getStoreB();
        clock = services.getStoreA();
        environment = services.getAwareEnvironment();
        wifiAwareManager = systemServices.getWifiAwareManager();
    }

    public final void attach(String requestId, boolean enabled, AttachListener callbacks) {
        WifiAwareManager manager = wifiAwareManager;
        if (manager == null) {
            AppLog.e("AwareAttach", "attach", "WifiAwareManager == null");
            callbacks.onFailure();
            return;
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(requestId);
        sb.append(", requests=");
        sb.append(requests.size());
        // Read before put, so a repeated id arriving while the map already holds entries also
        // counts as pending.
        boolean attachPending = !requests.isEmpty();
        requests.put(requestId, new AttachRequest(enabled, callbacks));
        if (isPreEnableSupported()) {
            updatePreEnablePackage();
        }
        AppLog.informLogRecord.addUnbraced("Aware" + requestId, "Aware", sb.toString());

        if (wifiAwareSession != null) {
            AppLog.i("AwareAttach", "attach", sb.append(", already attached").toString());
            callbacks.onAttached(wifiAwareSession);
            return;
        }

        if (attachPending) {
            AppLog.i("AwareAttach", "attach", sb.append(", already in progress. wait for attach").toString());
            return;
        }

        long awareConfig = AppConfig.awareConfig.getLong();
        clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime() - lastDetachTime;
        // Remaining wait is the configured guard minus the time since the last detach. For
        // example, a guard of 2000 ms and a detach 500 ms ago give a 1500 ms delay. With
        // lastDetachTime still 0 the result is negative and the attach happens now.
        long detachGuardMillis = awareConfig - elapsedRealtime;
        ThreadPools pools = workerSettings;
        // Re-attaching too soon after a detach is delayed until the guard time has passed
        if (detachGuardMillis > 0L) {
            StringBuilder append = sb.append(", detachGuardMillis=").append(detachGuardMillis);
            DeferredRunnable deferredAttach = new DeferredRunnable(this, append, manager, 4);
            // If the pools are disabled nothing is posted, and the request stays queued without an
            // attach.
            if (pools.enabled) {
                pools.mainHandler.postDelayed(deferredAttach, detachGuardMillis);
            }
            return;
        }
        AppLog.i("AwareAttach", "attachImpl", sb.append(", calling attach()").toString());
        manager.attach(new AwareAttachCallback(this), pools.mainHandler);
    }

    public final void detach(String taskName) {
        // An unknown id changes nothing, but an empty map still releases the session below.
        if (requests.remove(taskName) != null) {
            AppLog.markCompleted("Aware" + taskName);
            AppLog.i("AwareAttach", "detach", taskName + ", requests=" + requests.size());
            if (isPreEnableSupported()) {
                updatePreEnablePackage();
            }
        }
        if (requests.isEmpty()) {
            detachSession();
        }
    }

    @Override
    public final void close() {
        requests.clear();
        detachSession();
    }

    public final void detachAll() {
        AppLog.i("AwareAttach", "detachAll", "requests=" + requests.size());
        if (!requests.isEmpty()) {
            ArrayList<AttachRequest> attachRequests = new ArrayList<>(requests.values());
            requests.clear();
            // Each dropped request goes through ActionDispatcher kind 14, the same kind
            // onAttachFailure uses. Afterwards each goes through kind 15. Unlike close, the
            // callers are notified.
            attachRequests.forEach(new ActionDispatcher(14));
            attachRequests.forEach(new ActionDispatcher(15));
        }
        detachSession();
    }

    public final void detachSession() {
        c2.f_2 subscription = attachSubscription;
        if (subscription != null) {
            Z1.a_2.a(subscription);
            attachSubscription = null;
        }
        if (wifiAwareSession != null) {
            AppLog.i("AwareAttach", "detachImpl",
                    "close WifiAwareSession@" + wifiAwareSession.hashCode());
            WifiAwareSession session = wifiAwareSession;
            // The field is cleared before close(), so anything reached from close() already sees
            // no session. lastDetachTime is set only when a session was actually closed.
            wifiAwareSession = null;
            session.close();

            clock.getClass();
            lastDetachTime = SystemClock.elapsedRealtime();
        }
    }

    public final boolean isPreEnableSupported() {
        Boolean value = preEnableSupported;
        if (value == null) {
            NsdServerRepository clock = this.clock;
            clock.getClass();
            int sdk = Build.VERSION.SDK_INT;
            // API level 34 and later always count as supported. At 33 the hidden method is probed,
            // and below 33, or without a manager, the answer is false. Every answer, including a
            // failed probe, is cached, so the probe runs at most once.
            if (sdk >= 0x22) {
                preEnableSupported = true;
            } else {
                clock.getClass();
                boolean supported = true;
                if (sdk < 0x21 || wifiAwareManager == null) {
                    supported = false;
                } else {
                    // The hidden platform method is only reachable through reflection
                    try {
                        Class<?> cls = WifiAwareManager.class;
                        Method method = cls.getMethod("isPreEnabled");
                        Object invoked = method.invoke(wifiAwareManager);
                        // Any non-null return counts as support, whether the probed value is true
                        // or false.
                        supported = invoked != null;
                    } catch (Exception e) {
                        AppLog.exception("AwareAttach", "isPreEnableSupported", e);
                        supported = false;
                    }
                }
                preEnableSupported = supported;
            }
        }
        return preEnableSupported;
    }

    public final void updatePreEnablePackage() {
        int count = requests.size();
        boolean enable = false;
        // Enable is true only while at least one request is queued and every one passes
        // ConnectionFilter(19). An empty map gives false.
        if (count > 0) {
            enable = requests.values().stream().allMatch(new ConnectionFilter(19));
        }

        Boolean pending = preEnableApplied;
        // The platform call is skipped when the value matches the one last applied. With an empty
        // map null is stored, so each later call with the map still empty sends false again.
        if (pending == null || pending.booleanValue() != enable) {
            if (count == 0) {
                pending = null;
            } else {
                pending = Boolean.valueOf(enable);
            }
            this.preEnableApplied = pending;

            WifiAwareManager manager = wifiAwareManager;
            if (manager != null) {
                try {
                    // From API level 34 the public setter is used; earlier levels go through the
                    // reflected setPreEnablePackage. A failure is only logged, after
                    // preEnableApplied has already been updated.
                    if (Build.VERSION.SDK_INT >= 0x22) {
                        AppLog.i("AwareAttach", "updatePreEnablePackage",
                                "setOpportunisticModeEnabled=" + enable);
                        manager.setOpportunisticModeEnabled(enable);
                    } else {
                        Class<?> cls = WifiAwareManager.class;
                        Method setPreEnablePackage = cls.getMethod("setPreEnablePackage", Boolean.TYPE);
                        setPreEnablePackage.invoke(manager, enable);
                        AppLog.i("AwareAttach", "updatePreEnablePackage",
                                "setPreEnablePackage=" + enable);
                    }
                } catch (Exception e) {
                    AppLog.exception("AwareAttach", "updatePreEnablePackage", e);
                }
            }
        }
    }
}
