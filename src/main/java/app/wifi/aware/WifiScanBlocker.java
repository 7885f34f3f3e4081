/*
 * Turns Wi-Fi scanning off while at least one reason is recorded. The first block calls
 * setAllowWifiScan(false) and starts an UNBLOCK_DELAY timer that runs WifiScanRecoveryTask.
 * unblockWifiScan removes a reason and turns scanning back on only when no reasons remain.
 * handleWifiState sends the block again when Wi-Fi comes on while blocked, and clears everything
 * when Wi-Fi goes off. scanAllowed mirrors the last value sent to setAllowWifiScan.
 */
package app.wifi.aware;

import android.content.Context;
import android.os.SystemClock;

import app.device4.WifiApiHolder;
import app.device4.WifiP2pApi;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.config.AppConfig;
import app.wifi.contract.FunctionX;
import app.algorithm.AlgorithmUtils;
import app.resource.ResourceReleaser;
import observers.ConsumerObserver;
import app.data.DataStore;

import java.util.ArrayList;

public final class WifiScanBlocker
implements FunctionX {
    public final Context context;
    public final WifiP2pApi wifiHelper;
    public final DataStore stateProvider;
    /**
     * Each reason is stored once, so one unblock call per reason is enough, however often that
     * reason was blocked.
     */
    public final ArrayList<String> blockReasons = new ArrayList<>(5);
    public boolean scanAllowed = true;
    /**
     * The elapsedRealtime of the latest block, reset to 0 whenever scanning is turned back on.
     */
    public long blockStartTime;
    public ConsumerObserver scanSubscription;

    public WifiScanBlocker(Context context, DataStore stateProvider) {
        this.context = context;
        this.stateProvider = stateProvider;
        this.wifiHelper = WifiApiHolder.INSTANCE;
    }

    /**
     * Releases any pending timer first, so only one recovery timer exists and each call restarts
     * the full delay.
     */
    public final void rescheduleUnblock() {
        if (this.scanSubscription != null) {
            ResourceReleaser.release(this.scanSubscription);
        }
        AppConfig appConfig = AppConfig.UNBLOCK_DELAY;
        this.scanSubscription = AlgorithmUtils.timer(appConfig.time, appConfig.unit).subscribe(new WifiScanRecoveryTask(this), new ContinuityCallback(26));
    }

    @Override
    public final void blockWifiScan(String reason) {
        if (!this.blockReasons.contains(reason)) {
            this.blockReasons.add(reason);
        }
        // Only the change from allowed to blocked reaches the platform; more reasons only grow the
        // list.
        if (this.scanAllowed) {
            AppLog.debug("WifiScanHelperImpl", "blockWifiScan", "block during QS");
            this.scanAllowed = false;
            this.wifiHelper.setAllowWifiScan(this.context, false);
            this.blockStartTime = SystemClock.elapsedRealtime();
            this.rescheduleUnblock();
        }
    }

    @Override
    public final void handleWifiState(boolean wifiEnabled) {
        if (wifiEnabled) {
            // Wi-Fi coming on while blocked sends the block again and restarts the timer. If
            // scanning is allowed, nothing changes.
            if (!this.scanAllowed) {
                AppLog.debug("WifiScanHelperImpl", "handleWifiState", "block again");
                this.scanAllowed = false;
                this.wifiHelper.setAllowWifiScan(this.context, false);
                this.blockStartTime = SystemClock.elapsedRealtime();
                this.rescheduleUnblock();
            }
        } else if (!this.blockReasons.isEmpty()) {
            AppLog.info("WifiScanHelperImpl", "forceRecoverWifiScan", "force unblock for recovery");
            this.blockReasons.clear();
            this.scanAllowed = true;
            this.wifiHelper.setAllowWifiScan(this.context, true);
            this.blockStartTime = 0L;
            if (this.scanSubscription != null) {
                ResourceReleaser.release(this.scanSubscription);
                this.scanSubscription = null;
            }
        }
    }

    @Override
    public final void unblockWifiScan(String reason) {
        // Removing a reason that is not in the list changes nothing.
        this.blockReasons.remove(reason);
        // Example: block "a", block "b", then unblock "a" stays blocked; unblock "b" turns
        // scanning back on and cancels the timer.
        if (this.blockReasons.isEmpty() && !this.scanAllowed) {
            AppLog.debug("WifiScanHelperImpl", "unblockWifiScan", "unblock for recovery");
            this.scanAllowed = true;
            this.wifiHelper.setAllowWifiScan(this.context, true);
            this.blockStartTime = 0L;
            if (this.scanSubscription != null) {
                ResourceReleaser.release(this.scanSubscription);
                this.scanSubscription = null;
            }
        }
    }
}
