/*
 * Serves two owners. As a consumer it applies Wi-Fi state integers to a WifiStateManagerImpl,
 * changing wifiEnabled only on the final ENABLED or DISABLED states. It then pushes the flag to
 * stateSubject and to the scan handler, and a DISABLED state also clears the on-history. As a
 * runnable it acts on a WifiScanBlocker timeout: while block reasons remain and the block is not
 * yet too long, it extends the timer; otherwise it clears every reason, re-allows scanning, resets
 * the start time and releases the scan subscription.
 */
package app.wifi.aware;

import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;

import app.config.AppConfig;
import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.resource.ResourceReleaser;
import app.util.AppLog;

public final class WifiScanRecoveryTask implements ObjectConsumer, ActionCallback {
    public final Object owner;

    public WifiScanRecoveryTask(Object owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) owner;
        // Intermediate states such as ENABLING are stored but return early, so enableAware still
        // sees them and waits for a final state.
        wifiStateManagerImpl.wifiState = (int) value;
        switch (wifiStateManagerImpl.wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStateManagerImpl.wifiEnabled = true;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiStateManagerImpl.wifiEnabled = false;
                // After this clear, disableWifi calls for earlier keys return false.
                wifiStateManagerImpl.onHistory.clear();
                break;
            default:
                return;
        }
        wifiStateManagerImpl.stateSubject.set(wifiStateManagerImpl.wifiEnabled);
        wifiStateManagerImpl.awareState.handleWifiState(wifiStateManagerImpl.wifiEnabled);
    }

    @Override
    public void run() {
        WifiScanBlocker wifiScanBlocker = (WifiScanBlocker) owner;
        ArrayList list = wifiScanBlocker.blockReasons;
        if (list.isEmpty()) {
            AppLog.info("WifiScanHelperImpl", "isNeedRecovery", "No remaining request");
        } else if (wifiScanBlocker.blockStartTime != 0L
                && AppConfig.SCAN_BLOCK_TIMEOUT.hasElapsed(SystemClock.elapsedRealtime(), wifiScanBlocker.blockStartTime)) {
            AppLog.info("WifiScanHelperImpl", "isLongBlocked", "Wifi scan has been blocked too long");
        } else {
            AppLog.debug("WifiScanHelperImpl", "handleRecoveryTimeout", "in progress. extend timer");
            wifiScanBlocker.rescheduleUnblock();
            return;
        }
        AppLog.info("WifiScanHelperImpl", "forceRecoverWifiScan", "force unblock for recovery");
        list.clear();
        wifiScanBlocker.scanAllowed = true;
        wifiScanBlocker.wifiHelper.setAllowWifiScan(wifiScanBlocker.context, true);
        wifiScanBlocker.blockStartTime = 0L;
        if (wifiScanBlocker.scanSubscription != null) {
            ResourceReleaser.release(wifiScanBlocker.scanSubscription);
            wifiScanBlocker.scanSubscription = null;
        }
    }
}
