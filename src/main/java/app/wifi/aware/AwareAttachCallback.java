/*
 * Receives the platform's Wi-Fi Aware attach result for an AwareAttachManager and passes it on to
 * every request queued in that manager. A successful attach stores the session in the manager,
 * subscribes to radio and Aware-state changes on API level 33 and later, and hands the session to
 * each queued request. Any failure, including a null session or an empty queue, empties the queue,
 * notifies the dropped requests and has the manager close whatever session it holds.
 */
package app.wifi.aware;

import android.content.Context;
import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.WifiAwareSession;
import android.os.Build;

import app.aware.AwareEnvironment;
import app.connection.ActionDispatcher;
import app.device2.RepositoryFunctions;
import app.device4.WifiP2pApi;
import app.nsd.NsdServerRepository;
import app.social.ContinuityCallback;
import app.text.StringUtils;
import app.util.ActionConsumer;
import app.util.AppLog;

import java.util.HashMap;
import java.util.List;

public final class AwareAttachCallback extends AttachCallback {
    public final AwareAttachManager manager;

    public AwareAttachCallback(AwareAttachManager manager) {
        this.manager = manager;
    }

    /**
     * Shared failure path. The queue is copied and cleared before the requests are notified, so
     * the iteration is unaffected if the notified callbacks attach or detach again. detachSession
     * then drops the subscription and any stored session.
     */
    public final void onAttachFailure(String reason) {
        AppLog.e("AwareAttach", "attachFailed", reason);
        AwareAttachManager manager = this.manager;
        HashMap<String, AttachRequest> requests = manager.requests;
        List<AttachRequest> pending = List.copyOf(requests.values());
        requests.clear();
        pending.forEach(new ActionDispatcher(14));
        manager.detachSession();
    }

    @Override
    public final void onAttachFailed() {
        onAttachFailure("onAttachFailed");
    }

    @Override
    public final void onAttached(WifiAwareSession session) {
        AwareAttachManager manager = this.manager;
        HashMap<String, AttachRequest> requests = manager.requests;
        AppLog.i("AwareAttach", "onAttached", session == null ? "" : "WifiAwareSession@" + session.hashCode());
        // The session is stored before the checks below. When no request is waiting, detachSession
        // in onAttachFailure can still reach it and close it.
        manager.wifiAwareSession = session;
        if (session != null && !requests.isEmpty()) {
            AwareEnvironment awareEnvironment = manager.environment;
            manager.clock.getClass();
            if (Build.VERSION.SDK_INT >= 33) {
                // A subscription left from an earlier attach is passed to Z1.a_2.a before the new
                // one replaces it in manager.attachSubscription.
                c2.f_2 previousSubscription = manager.attachSubscription;
                if (previousSubscription != null) {
                    Z1.a_2.a(previousSubscription);
                }
                WifiStateManagerImpl stateManager = (WifiStateManagerImpl) awareEnvironment;
                t2.b_2 wifiSettings = stateManager.settings.wifiStateListeners;
                h2.g_2 observableSwitchSetting = StringUtils.toEventSource(wifiSettings, wifiSettings);
                WifiAwareCondition radioReadyMapper = new WifiAwareCondition(manager, 0);
                h2.i_2 awareRadioReady = new h2.i_2(observableSwitchSetting, radioReadyMapper, 3);
                V1.e_2 stableObservable = awareRadioReady;
                // Soft AP concurrency support is looked up once and cached on the manager. It is
                // false whenever Wi-Fi Aware itself is unsupported.
                if (manager.opportunisticSupported == null) {
                    NsdServerRepository repo = manager.systemServices;
                    manager.opportunisticSupported = repo.isWifiAwareSupported()
                            ? WifiP2pApi.callAwareBooleanMethod((Context) repo.context, "isAwareSoftApConcurrencySupported")
                            : false;
                }
                // Without soft AP concurrency the Aware state has to be watched as well
                if (!manager.opportunisticSupported) {
                    h2.g_2 awareState = stateManager.getAwareState();
                    RepositoryFunctions awareStateMapper = new RepositoryFunctions(19);
                    stableObservable = V1.e_2.g(awareRadioReady, new h2.i_2(awareState, awareStateMapper, 3));
                }
                WifiAwareCondition configuredMapper = new WifiAwareCondition(manager, 1);
                V1.e_2 configuredObservable = new h2.i_2(stableObservable, configuredMapper, 3);
                WifiAwareCondition onNext = new WifiAwareCondition(manager, 2);
                ContinuityCallback onError = new ContinuityCallback(26);
                c2.f_2 attachSubscription = new c2.f_2(onNext, onError);
                configuredObservable.j(attachSubscription);
                manager.attachSubscription = attachSubscription;
            }
            // A copy of the queued requests is iterated, so the map can change while each request
            // receives the session.
            List.copyOf(requests.values()).forEach(new ActionConsumer(14, session));
            return;
        }
        onAttachFailure("session or request is null");
    }
}
