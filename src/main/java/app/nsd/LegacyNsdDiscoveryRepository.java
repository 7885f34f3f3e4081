/*
 * Resolves discovered NSD services one at a time through NsdManager.resolveService, keeping later
 * requests in a queue behind a single busy flag. resolveService either starts a resolve or queues
 * it, and each ResolveCallback ends by calling resolveNextInQueue, which starts the next queued
 * item or releases the flag. startNsdServiceDiscovery starts or stops discovery according to the
 * shared discoveryState, and each call that does not fail arms a follow-up timer. While discovery
 * runs, hotspot state events mark the network busy, which pauses the queue until a delayed event
 * clears the flag again.
 */
package app.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.SystemClock;

import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.wifi.aware.WifiStateManagerImpl;
import app.netutil.ServiceContainer;
import app.device4.PrivacyMask;
import app.util.AppLog;
import app.continuity.discovery.BleCallbackDispatcher;
import app.social.ContinuityCallback;

import api.base.ScanDispatcher;
import app.component.ComponentHolder;
import app.aware.AwareEnvironment;
import app.sources.DelaySource;
import sources.EventSource;
import source.MappedSource;
import schedulers.Threads;
import app.reactive.WorkScheduler;
import app.stream.EventStream;
import app.config.AppConfig;
import app.algorithm.AlgorithmUtils;
import app.resource.ResourceReleaser;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.defaults.Timeouts;
import app.scan.NsdDiscoveryState;

public final class LegacyNsdDiscoveryRepository extends NsdDiscoveryRepository {
    public final AwareEnvironment nsdFeature;
    public final NsdManager nsdManager;
    /**
     * Requests waiting for the single active resolve; resolveService adds to it only when
     * resolveBusy is already set.
     */
    public final ConcurrentLinkedQueue resolveQueue = new ConcurrentLinkedQueue();
    /**
     * True while a resolve is in flight or being started; whoever flips it from false to true owns
     * the next resolve.
     */
    public final AtomicBoolean resolveBusy = new AtomicBoolean(false);
    /**
     * Set during hotspot state changes; while it is true, resolveNextInQueue returns early and
     * leaves the queue untouched.
     */
    public volatile boolean networkBusy = false;
    public ConsumerObserver discoverySubscription;
    public Cancellable timeoutSubscription;

    public LegacyNsdDiscoveryRepository(ComponentHolder context, ScanDispatcher scannerDispatcher) {
        super(context, scannerDispatcher);
        ServiceContainer serviceContainer = (ServiceContainer) context;
        this.nsdFeature = serviceContainer.getAwareEnvironment();
        // "servicediscovery" is the value of Context.NSD_SERVICE, so this fetches the platform
        // NsdManager from the application context.
        this.nsdManager = (NsdManager) ((Context) serviceContainer.getStoreA().context).getApplicationContext().getSystemService("servicediscovery");
    }

    @Override
    public final void releaseResources() {
        this.resolveQueue.clear();
        if (this.discoverySubscription != null) {
            ResourceReleaser.dispose(this.discoverySubscription);
            this.discoverySubscription = null;
        }
        if (this.timeoutSubscription != null) {
            ResourceReleaser.dispose(this.timeoutSubscription);
            this.timeoutSubscription = null;
        }
        // Clearing the busy flag and then polling the now-empty queue also resets resolveBusy to
        // false, so a later resolveService can start at once.
        if (this.networkBusy) {
            this.networkBusy = false;
            resolveNextInQueue();
        }
    }

    public final void resolveNextInQueue() {
        if (this.networkBusy) {
            AppLog.debug("NsdDiscoveryRequestLegacyRepository", "resolveNextInQueue", "network busy - deferring resolve");
            return;
        }
        // A non-null item keeps resolveBusy set, because ownership passes straight to the new
        // resolve.
        PendingResolve pendingResolve = (PendingResolve) this.resolveQueue.poll();
        if (pendingResolve == null) {
            this.resolveBusy.set(false);
            // This re-check covers a request queued after poll returned null but before the flag
            // was cleared. Without it, that request would wait until some other resolve finishes.
            if (!this.resolveQueue.isEmpty() && this.resolveBusy.compareAndSet(false, true)) {
                resolveNextInQueue();
            }
        } else {
            resolveNsdService(pendingResolve.serviceInfo, pendingResolve.resolveListener);
        }
    }

    public final void resolveNsdService(NsdServiceInfo serviceInfo, ResolveCallback resolveListener) {
        try {
            this.nsdManager.resolveService(serviceInfo, resolveListener);
        } catch (Exception e) {
            AppLog.errorWithCause("NsdDiscoveryRequestLegacyRepository", "resolveNsdService", e);
            resolveNextInQueue();
        }
    }

    public final void startNsdServiceDiscovery() {
        int iOrdinal;
        // If discoveryState is null this throws, and the method returns having changed nothing.
        try {
            iOrdinal = this.discoveryState.ordinal();
        } catch (Exception e) {
            AppLog.errorWithCause("NsdDiscoveryRequestLegacyRepository", "startNsdServiceDiscovery", e);
            return;
        }
        try {
            // ordinals of NsdDiscoveryState
            if (iOrdinal != 6) {
                if (iOrdinal == 8) {
                    setDiscoveryState(NsdDiscoveryState.NSD_STATE_DISCOVERY_STOPPING);
                    this.nsdManager.stopServiceDiscovery(this.nsdListener);
                }
            } else {
                setDiscoveryState(NsdDiscoveryState.NSD_STATE_DISCOVERY_STARTING);
                NsdManager nsdManager = this.nsdManager;
                nsdManager.discoverServices("_quickshare._tcp.", NsdManager.PROTOCOL_DNS_SD, this.nsdListener);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("NsdDiscoveryRequestLegacyRepository", "startNsdServiceDiscovery", e);
            // Rolling STARTING back to STOPPED lets the next call try to start again instead of
            // staying in STARTING.
            if (this.discoveryState == NsdDiscoveryState.NSD_STATE_DISCOVERY_STARTING) {
                setDiscoveryState(NsdDiscoveryState.NSD_STATE_DISCOVERY_STOPPED);
            }
            return;
        }
        if (this.discoverySubscription != null) {
            ResourceReleaser.dispose(this.discoverySubscription);
        }

        // Schedules the next pass after discoveryDelay with a mode-0 callback. The previous timer
        // is disposed first, so only the newest one is kept.
        ConsumerObserver subscription = AlgorithmUtils.timer(AppConfig.discoveryDelay.amount, AppConfig.discoveryDelay.unit).subscribe(
                new DiscoveryStateCallback(this, 0), new ContinuityCallback(26));
        this.discoverySubscription = subscription;
    }

    @Override
    public final void resolveService(NsdServiceInfo nsdServiceInfo) {
        // Requests for a service name resolved within the cooldown are dropped. A name never
        // resolved uses 0 as its last time, and lastResolved is updated only when buildNsdDevice
        // accepts an address.
        AppConfig cooldown = AppConfig.resolveCooldown;
        this.clock.getClass();
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        long jLongValue = ((Long) this.lastResolved.getOrDefault(nsdServiceInfo.getServiceName(),
                0L)).longValue();
        if (cooldown.hasElapsed(jElapsedRealtime, jLongValue)) {
            String serviceName = nsdServiceInfo.getServiceName();
            AtomicBoolean atomicBoolean = this.resolveBusy;
            // Winning the flag starts the resolve now. Otherwise the request waits in the queue
            // with its own callback, and so with its own retry count.
            if (atomicBoolean.compareAndSet(false, true)) {
                resolveNsdService(nsdServiceInfo, new ResolveCallback(this));
            } else {
                AppLog.debug("NsdDiscoveryRequestLegacyRepository", "resolve", "adding to queue " + PrivacyMask.maskText(serviceName));
                PendingResolve pendingResolve = new PendingResolve(nsdServiceInfo, new ResolveCallback(this));
                this.resolveQueue.add(pendingResolve);
            }
        }
    }

    @Override
    public final void startDiscoveryInternal() {
        startNsdServiceDiscovery();
        // The previous hotspot subscription is disposed, so timeoutSubscription holds only the
        // newest chain.
        if (this.timeoutSubscription != null) {
            ResourceReleaser.dispose(this.timeoutSubscription);
        }
        // Hotspot events pass through two mapped stages, the second built with a mode-1 callback
        // that marks the network busy. A delay of resolveTimeout on the io scheduler follows,
        // after which a mode-2 callback clears the flag and resumes the queue.
        EventSource eventSource = ((WifiStateManagerImpl) this.nsdFeature).hotspotStateSource();
        MappedSource mappedSource = new MappedSource(eventSource, new BleCallbackDispatcher(18), 3);
        MappedSource mappedSource2 = new MappedSource(mappedSource,
                new DiscoveryStateCallback(this, 1), 1);
        AppConfig appConfig = AppConfig.resolveTimeout;
        long mappedSource3 = appConfig.amount;
        TimeUnit timeUnit = appConfig.unit;
        WorkScheduler scheduler = Threads.io;
        Objects.requireNonNull(timeUnit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        EventStream delaySource = new DelaySource(mappedSource2, mappedSource3, timeUnit,
                scheduler, 1);
        DiscoveryStateCallback discoveryStateCallback =
                new DiscoveryStateCallback(this, 2);
        ContinuityCallback continuityCallback = Timeouts.defaultCallbacks;
        Cancellable cancellable = new Cancellable(discoveryStateCallback, continuityCallback);
        delaySource.subscribe(cancellable);
        this.timeoutSubscription = cancellable;
    }

    @Override
    public final void stopNsdDiscovery() {
        if (this.discoverySubscription != null) {
            ResourceReleaser.dispose(this.discoverySubscription);
            this.discoverySubscription = null;
        }
        if (this.timeoutSubscription != null) {
            ResourceReleaser.dispose(this.timeoutSubscription);
            this.timeoutSubscription = null;
        }
        // Resuming here keeps a stop that arrives during a hotspot change from leaving queued
        // resolves parked.
        if (this.networkBusy) {
            this.networkBusy = false;
            resolveNextInQueue();
        }
        NsdDiscoveryState currentState = this.discoveryState;
        // stopServiceDiscovery is called only from STARTING or STARTED; in other states only the
        // timers are disposed.
        if (currentState == NsdDiscoveryState.NSD_STATE_DISCOVERY_STARTING || currentState == NsdDiscoveryState.NSD_STATE_DISCOVERY_STARTED) {
            setDiscoveryState(NsdDiscoveryState.NSD_STATE_DISCOVERY_STOPPING);
            try {
                NsdManager nsdManager = this.nsdManager;
                nsdManager.stopServiceDiscovery(this.nsdListener);
            } catch (Exception e) {
                AppLog.errorWithCause("NsdDiscoveryRequestLegacyRepository", "stopNsdDiscovery", e);
            }
        }
    }
}
