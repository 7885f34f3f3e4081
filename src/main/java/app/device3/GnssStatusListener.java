/*
 * Receives GNSS start and stop events and ties a wake lock to them for GnssMonitorRepository. A
 * start takes a wake lock if the monitor has none, and a stop releases it.
 */
package app.device3;

import app.util.AppLog;

import android.location.GnssStatus;
import android.os.PowerManager;

public final class GnssStatusListener extends GnssStatus.Callback {
    public final GnssMonitorRepository repository;

    public GnssStatusListener(GnssMonitorRepository gnssMonitorRepository) {
        this.repository = gnssMonitorRepository;
    }

    @Override
    public final void onStarted() {
        super.onStarted();
        AppLog.info("GnssMonitorRepository", "GnssStatus", "onStarted");
        GnssMonitorRepository monitor = this.repository;
        // Holds the monitor's lock so that this acquire and releaseWakeLock never run at the same
        // time.
        synchronized (monitor.lock) {
            try {
                PowerManager powerManager = monitor.powerManager;
                // A lock already stored in the monitor blocks a new one, so repeated onStarted
                // calls do not stack wake locks.
                if (powerManager != null && monitor.wakeLock == null) {
                    // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while
                    // the screen may turn off.
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "MCF:GnssNavigating");
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        monitor.wakeLock = wakeLock;
                        wakeLock.acquire();
                        AppLog.info("GnssMonitorRepository", "acquireWakeLock", "WakeLock@" + monitor.wakeLock.hashCode());
                    }
                }
            } catch (Exception e) {
                AppLog.errorWithCause("GnssMonitorRepository", "acquireWakeLock", e);
            }
        }
    }

    @Override
    public final void onStopped() {
        super.onStopped();
        AppLog.info("GnssMonitorRepository", "GnssStatus", "onStopped");
        this.repository.releaseWakeLock();
    }
}
