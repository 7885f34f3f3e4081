/*
 * Listener for one NsdManager resolve request. It reports a resolved service to the owning
 * repository, retries one failure code after a backoff, and otherwise hands control back to the
 * repository's queue. The repository's resolveBusy flag stays set while this callback is pending
 * or retrying.
 */
package app.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import app.resource.ResourceReleaser;
import app.connection.TaskDispatcher;
import app.device4.PrivacyMask;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.defaults.Timeouts;
import observers.ConsumerObserver;
import app.algorithm.AlgorithmUtils;
import app.discovery.NsdServiceEvent;
import app.config.AppConfig;

public final class ResolveCallback implements NsdManager.ResolveListener {

    /**
     * The pending retry timer, disposed at the start of each outcome.
     */
    public ConsumerObserver subscription;
    public final LegacyNsdDiscoveryRepository owner;
    /**
     * Retries already scheduled for this request. Each queued request gets a new callback, so
     * counts are never shared.
     */
    public int retryCount;

    public ResolveCallback(
            LegacyNsdDiscoveryRepository owner) {
        this.owner = owner;
        this.retryCount = 0;
    }

    @Override
    public final void onResolveFailed(
            NsdServiceInfo nsdServiceInfo,
            int errorCode) {
        String maskedDeviceId = PrivacyMask.maskDeviceId(nsdServiceInfo.getServiceName());
        AppLog.error(
                "NsdDiscoveryRequestLegacyRepository",
                "onResolveFailed",
                maskedDeviceId + " errorCode " + errorCode);

        if (this.subscription != null) {
            ResourceReleaser.dispose(this.subscription);
            this.subscription = null;
        }
        LegacyNsdDiscoveryRepository repo = this.owner;
        // Codes 0 and 4 move straight on to the next queued request.
        if (errorCode != 0 && errorCode != 4) {
            if (errorCode == 3) {
                int count = this.retryCount;
                // Code 3 is retried. With counts 0 to 3 a retry is scheduled after retryBackoff,
                // so the fifth failure logs the limit and moves on.
                if (count >= 4) {
                    AppLog.info("NsdDiscoveryRequestLegacyRepository", "onResolveFailed", maskedDeviceId + " max retry count reached");
                    repo.resolveNextInQueue();
                } else {
                    this.retryCount = count + 1;
                    ConsumerObserver existingSubscription = this.subscription;
                    if (existingSubscription != null) {
                        ResourceReleaser.dispose(existingSubscription);
                        this.subscription = null;
                    }
                    // The queue is not advanced while a retry waits, so later requests stay queued
                    // behind this one.
                    AlgorithmUtils algorithmUtilsR = AlgorithmUtils.timer(AppConfig.retryBackoff.amount, AppConfig.retryBackoff.unit);
                    TaskDispatcher taskDispatcher = new TaskDispatcher(4, this, nsdServiceInfo);
                    ContinuityCallback continuityCallback =
                            Timeouts.defaultCallbacks;
                    ConsumerObserver retrySubscription = new ConsumerObserver(0, continuityCallback, taskDispatcher);
                    algorithmUtilsR.subscribeWith(retrySubscription);
                    this.subscription = retrySubscription;
                }
            }
        } else {
            repo.resolveNextInQueue();
        }
    }

    @Override
    public final void onServiceResolved(
            NsdServiceInfo nsdServiceInfo) {
        String maskedDeviceId = PrivacyMask.maskDeviceId(nsdServiceInfo.getServiceName());
        AppLog.debug("NsdDiscoveryRequestLegacyRepository", "onServiceResolved", maskedDeviceId);
        if (this.subscription != null) {
            ResourceReleaser.dispose(this.subscription);
            this.subscription = null;
        }
        // Only the single host from the resolved info is checked, so buildNsdDevice receives a
        // one-element list.
        List<InetAddress> listSingletonList = Collections.singletonList(nsdServiceInfo.getHost());
        LegacyNsdDiscoveryRepository repo = this.owner;
        NsdServiceEvent devTimestamp = repo.buildNsdDevice(nsdServiceInfo, listSingletonList);
        // A device is reported only when its link state passes isOwnLink; either way the queue
        // moves on.
        if (devTimestamp != null && devTimestamp.linkState.isOwnLink()) {
            repo.onDeviceFound(devTimestamp);
        }
        repo.resolveNextInQueue();
    }
}
