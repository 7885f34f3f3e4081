/*
 * The completion callback of one hub's nano app query. A successful response listing an enabled
 * nano app with NANO_APP_ID yields a new ContextHubSession for that hub through the emitter's
 * onSuccess, and the search stops there. A failed result, a null list or no enabled match is
 * logged and passed to onError.
 */
package app.social;

import android.hardware.location.ContextHubInfo;
import android.hardware.location.ContextHubManager;
import android.hardware.location.ContextHubTransaction;
import android.hardware.location.NanoAppState;

import java.util.List;

import app.services.ContextHubInterface;
import app.util.AppLog;
import emitters.ConnectionEmitter;

/**
 * Answers one hub's nano app query: when the hub runs this app's nano app, a session for it is
 * emitted; otherwise the emitter gets an error.
 */
public final class NanoAppQueryListener implements ContextHubTransaction.OnCompleteListener<List<NanoAppState>> {
    /** The id of the nano app this service talks to. */
    public static final long NANO_APP_ID = 6008203720545616710L;

    public final ContextHubInterface hub;
    public final ContextHubManager manager;
    public final ContextHubInfo info;
    public final ConnectionEmitter emitter;

    public NanoAppQueryListener(ContextHubInterface hub, ContextHubManager manager, ContextHubInfo info, ConnectionEmitter emitter) {
        this.hub = hub;
        this.manager = manager;
        this.info = info;
        this.emitter = emitter;
    }

    @Override
    public void onComplete(ContextHubTransaction<List<NanoAppState>> transaction, ContextHubTransaction.Response<List<NanoAppState>> response) {
        // The contents are read before the result is checked; a null list counts as not found.
        List<NanoAppState> apps = response.getContents();
        if (response.getResult() == ContextHubTransaction.RESULT_SUCCESS && apps != null) {
            for (NanoAppState app : apps) {
                // A matching entry that is not enabled counts as not found.
                if (app.getNanoAppId() == NANO_APP_ID && app.isEnabled()) {
                    // The tag names the hub; for example hub id 0 gives "NanoApp@0". The session
                    // starts with no client.
                    this.emitter.onSuccess(new ContextHubSession(this.manager, this.info, NANO_APP_ID, "NanoApp@" + this.info.getId()));
                    // Returning here keeps the emitter to one onSuccess and skips the error below.
                    return;
                }
            }
        }
        AppLog.error("ContextHubInterface", "queryNanoApps", "nano app not found, result=" + response.getResult());
        this.emitter.onError(new IllegalStateException("nano app is not loaded"));
    }
}
