package app.tasks;

import android.net.wifi.aware.WifiAwareManager;

import app.util.AppLog;
import app.wifi.aware.AwareAttachCallback;
import app.wifi.aware.AwareAttachManager;

/**
 * Work posted to run later. kind 4: the Wi-Fi Aware attach that AwareAttachManager deferred until
 * the guard time after the last detach has passed.
 */
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final AwareAttachManager owner;
    public final StringBuilder log;
    public final WifiAwareManager manager;

    public DeferredRunnable(AwareAttachManager owner, StringBuilder log, WifiAwareManager manager, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.log = log;
        this.manager = manager;
    }

    @Override
    public void run() {
        AppLog.i("AwareAttach", "attachImpl", log.append(", calling attach()").toString());
        manager.attach(new AwareAttachCallback(owner), owner.workerSettings.mainHandler);
    }
}
