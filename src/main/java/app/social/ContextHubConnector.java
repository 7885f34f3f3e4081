/*
 * Connects to Android's context hub. subscribe fetches the ContextHubManager once and caches it on
 * the shared hub object. It then starts one nanoapp query per hub, and each listener reports to
 * the same emitter. apply takes a session object and creates a ContextHubClient for it with the
 * session as callback. On success it stores the session in the hub's session map and returns true.
 */
package app.social;

import app.services.ContextHubInterface;
import android.hardware.location.ContextHubClient;
import android.hardware.location.ContextHubInfo;
import android.hardware.location.ContextHubManager;

import java.util.List;

import app.functional.Function2;
import app.util.AppLog;
import emitters.ConnectionEmitter;
import app.task.AwaitableAction;

public final class ContextHubConnector implements Function2, AwaitableAction {
    public final ContextHubInterface hub;

    public ContextHubConnector(ContextHubInterface contextHub) {
        this.hub = contextHub;
    }

    @Override
    public Object apply(Object session) {
        ContextHubSession sessionObj = (ContextHubSession) session;
        AppLog.info("ContextHubInterface", "connect", "nanoAppClient=" + sessionObj);

        boolean connected;
        try {
            // The session itself is registered as the client callback, and the client is stored on
            // it only when creation returns non-null.
            ContextHubClient client = sessionObj.contextHubManager.createClient(sessionObj.contextHubInfo, sessionObj);
            if (client != null) {
                sessionObj.client = client;
                sessionObj.logState("connect", client, sessionObj.nanoAppId);
                connected = true;
            } else {
                connected = false;
            }
        } catch (Exception e) {
            AppLog.errorWithCause("ContextHubInterface", "connect", e);
            connected = false;
        }
        if (connected) {
            // Only a successful connect is recorded, always under the same fixed key.
            this.hub.sessions.put(6008203720545616710L, sessionObj);
        }

        return connected;
    }

    @Override
    public void subscribe(ConnectionEmitter emitter) {
        // The manager is fetched once and cached on the hub object, so later subscriptions reuse
        // it.
        if (this.hub.contextHubManager == null) {
            Object contextHubService = this.hub.context.getSystemService("contexthub");
            this.hub.contextHubManager = (ContextHubManager) contextHubService;
        }
        ContextHubManager hubManager = this.hub.contextHubManager;
        if (hubManager != null) {
            List<ContextHubInfo> hubInfoList = hubManager.getContextHubs();
            if (!hubInfoList.isEmpty()) {
                NanoAppQueryListener callback;
                for (ContextHubInfo hubInfo : hubInfoList) {
                    callback = new NanoAppQueryListener(this.hub, hubManager, hubInfo, emitter);
                    // Each hub gets its own listener, so with several hubs the emitter may receive
                    // several results.
                    hubManager.queryNanoApps(hubInfo).setOnCompleteListener(callback);
                }
            } else {
                // No hubs means nothing to query, so the emitter gets an error instead of waiting.
                IllegalStateException error = new IllegalStateException("ContextHubInfo is not found");
                emitter.onError(error);
            }
        } else {
            IllegalStateException error = new IllegalStateException("fail to get ContextHubManager");
            emitter.onError(error);
        }
    }
}
