package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import app.util.AppLog;

import java.util.HashSet;

/**
 * Registers receivers for system broadcasts on the application context, each at most once, and
 * records whether the GNSS status callback is active.
 */
public final class SystemEventRegistry {
    public final Context context;
    public final HashSet<BroadcastReceiver> receivers = new HashSet<>();
    public volatile boolean gnssActive;

    public SystemEventRegistry(Context context) {
        this.context = context;
    }

    /** Registers the receiver; a null handler delivers on the main thread. */
    public void register(BroadcastReceiver receiver, IntentFilter filter, Handler handler) {
        synchronized (receivers) {
            if (!receivers.add(receiver)) {
                return;
            }
        }
        try {
            context.registerReceiver(receiver, filter, null, handler);
        } catch (Exception e) {
            AppLog.errorWithCause("SystemEventRegistry", "register", e);
        }
    }

    public void unregister(BroadcastReceiver receiver) {
        synchronized (receivers) {
            if (!receivers.remove(receiver)) {
                return;
            }
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.errorWithCause("SystemEventRegistry", "unregister", e);
        }
    }

    public void setGnssActive(boolean active) {
        AppLog.info("SystemEventRegistry", "setGnssActive", String.valueOf(active));
        gnssActive = active;
    }
}
