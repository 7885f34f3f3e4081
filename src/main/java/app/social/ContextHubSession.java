/*
 * Wraps one nano app on one hub as a ContextHubClientCallback: message and unload callbacks are
 * passed to a replaceable listener only when their nano app id matches this session's, and all
 * others are dropped. Until a listener is set, the default one logs unloads and, through the
 * interface's default onMessage, ignores messages. The log helpers share one log tag, and logState
 * simply forwards to logClientCall.
 */
package app.social;

import android.hardware.location.ContextHubClient;
import android.hardware.location.ContextHubClientCallback;
import android.hardware.location.ContextHubInfo;
import android.hardware.location.ContextHubManager;
import android.hardware.location.NanoAppMessage;

import app.util.AppLog;

/** A client session with one nano app on one context hub; the client is null once closed. */
public final class ContextHubSession extends ContextHubClientCallback {
    /** Told when the nano app is unloaded from the hub. */
    public interface Listener {
        void onUnloaded();

        default void onMessage(NanoAppMessage message) {
        }
    }

    public final ContextHubManager contextHubManager;
    /**
     * Set from the same constructor argument as contextHubManager, so both always refer to one
     * manager; likewise hubInfo and contextHubInfo share one info.
     */
    public final ContextHubManager hubManager;
    public final ContextHubInfo contextHubInfo;
    public final ContextHubInfo hubInfo;
    public final long nanoAppId;
    public final String tag;
    public ContextHubClient client;
    /**
     * Public and replaceable; the default only logs unloads, and messages go to the empty default
     * onMessage.
     */
    public Listener listener = () -> AppLog.info("ContextHubInterface", "onUnloaded", "no listener");

    public ContextHubSession(ContextHubManager manager, ContextHubInfo info, long nanoAppId, String tag) {
        this.contextHubManager = manager;
        this.hubManager = manager;
        this.contextHubInfo = info;
        this.hubInfo = info;
        this.nanoAppId = nanoAppId;
        this.tag = tag;
    }

    public void logClientCall(String call, ContextHubClient client, long nanoAppId) {
        // The id is logged in hex; for example 255 appears as ff.
        AppLog.info("ContextHubInterface", call, "client=" + client + ", nanoAppId=" + Long.toHexString(nanoAppId));
    }

    public void logState(String call, ContextHubClient client, long nanoAppId) {
        logClientCall(call, client, nanoAppId);
    }

    public void notifyClose(String call, ContextHubClient client, String tag) {
        AppLog.info("ContextHubInterface", call, tag + " client=" + client);
    }

    @Override
    public void onMessageFromNanoApp(ContextHubClient client, NanoAppMessage message) {
        // Messages from any other nano app on the same hub are ignored.
        if (message.getNanoAppId() == this.nanoAppId) {
            this.listener.onMessage(message);
        }
    }

    @Override
    public void onNanoAppUnloaded(ContextHubClient client, long nanoAppId) {
        if (nanoAppId == this.nanoAppId) {
            this.listener.onUnloaded();
        }
    }
}
