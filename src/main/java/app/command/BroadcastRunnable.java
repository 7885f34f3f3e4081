/*
 * Runs a stored Intent on the Context of a BroadcastManagerImpl: mode 0 sends it as a broadcast,
 * and any other mode starts it as an activity.
 */
package app.command;

import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastManagerImpl;

import app.util.AppLog;

public final class BroadcastRunnable implements Runnable {
    public final int mode;
    public final BroadcastManagerImpl manager;
    public final Intent intent;

    public BroadcastRunnable(BroadcastManagerImpl manager, Intent intent, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BroadcastManagerImpl mgr = this.manager;
                // Exceptions from the platform call are logged and swallowed, so a failed
                // broadcast or an activity that cannot start never escapes run on whatever thread
                // runs it.
                try {
                    ((Context) mgr.context).sendBroadcast(this.intent);
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause("BroadcastManagerImpl", "sendBroadCast", e);
                    return;
                }
            default:
                BroadcastManagerImpl mgr2 = this.manager;
                try {
                    ((Context) mgr2.context).startActivity(this.intent);
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause("BroadcastManagerImpl", "startActivity", e);
                    return;
                }
        }
    }
}
