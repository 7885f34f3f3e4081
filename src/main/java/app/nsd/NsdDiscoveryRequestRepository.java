/*
 * Browses the network for one fixed DNS-SD service type through NsdManager and keeps one
 * NsdManager.ServiceInfoCallback per discovered service name in serviceInfoCallbacks.
 * resolveService adds entries, startDiscoveryInternal prunes and revisits them before starting
 * discovery, and releaseResources unregisters and drops all of them. Start and stop go through the
 * discoveryState field shared with NsdDiscoveryRepository. Repeated start calls while discovery is
 * starting or running therefore do only the map upkeep, and stop acts only from those two states.
 */
package app.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.SystemClock;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import api.base.ApiHost;
import app.component.ComponentHolder;
import app.device3.ThreadPools;
import app.identity.DeviceExpiryFilter;
import app.netutil.ServiceContainer;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.ConnectionFilter;

public final class NsdDiscoveryRequestRepository extends NsdDiscoveryRepository {
    public final NsdServerRepository systemRepository;
    /**
     * Keyed by service name, so each name has at most one callback entry.
     */
    public final ConcurrentHashMap serviceInfoCallbacks;
    public final ThreadPools executorRepository;
    public final NsdManager nsdManager;

    public NsdDiscoveryRequestRepository(ComponentHolder componentHolder, ApiHost apiHost) {
        super(componentHolder, apiHost);
        this.serviceInfoCallbacks = new ConcurrentHashMap(16);
        this.executorRepository = ((ServiceContainer) componentHolder).getPageStore();
        this.systemRepository = ((ServiceContainer) componentHolder).getStoreA();
        this.nsdManager = (NsdManager) ((Context) ((ServiceContainer) componentHolder).getStoreA().context).getApplicationContext().getSystemService("servicediscovery");
    }

    @Override // app.nsd.NsdDiscoveryRepository
    public final void releaseResources() {
        // Each unregister is wrapped on its own, so one failing callback is logged and the rest
        // are still unregistered before the map is cleared.
        for (NsdManager.ServiceInfoCallback serviceInfoCallback : (Collection<NsdManager.ServiceInfoCallback>) this.serviceInfoCallbacks.values()) {
            try {
                this.nsdManager.unregisterServiceInfoCallback(serviceInfoCallback);
            } catch (Exception e) {
                AppLog.errorWithCause("NsdDiscoveryRequestRepository", "clearNsdServiceInfoCallbackMap", e);
            }
        }
        this.serviceInfoCallbacks.clear();
    }

    public final void registerServiceInfoCallback(NsdServiceInfo nsdServiceInfo, ServiceInfoTracker serviceInfoTracker) {
        try {
            // System callbacks for this tracker run on executor 1 from ThreadPools, not on the
            // caller's thread.
            this.nsdManager.registerServiceInfoCallback(nsdServiceInfo, (Executor) this.executorRepository.getExecutor(1).executor, serviceInfoTracker);
            // The tracker is marked registered and stamped with elapsedRealtime only when
            // registerServiceInfoCallback returned without throwing; on failure both are left as
            // they were.
            serviceInfoTracker.registered = true;
            serviceInfoTracker.repository.systemRepository.getClass();
            serviceInfoTracker.lastUpdated = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            AppLog.error("NsdDiscoveryRequestRepository", "registerServiceInfoCallback", e.toString());
        }
    }

    @Override // app.nsd.NsdDiscoveryRepository
    public final void resolveService(NsdServiceInfo nsdServiceInfo) {
        // computeIfAbsent builds a new value only for a name not yet in the map, so resolving the
        // same name twice keeps the first entry.
        this.serviceInfoCallbacks.computeIfAbsent(nsdServiceInfo.getServiceName(), new ResultMapper(this, nsdServiceInfo.getServiceName(), nsdServiceInfo, 0));
    }

    @Override // app.nsd.NsdDiscoveryRepository
    public final void startDiscoveryInternal() {
        NsdState nsdState;
        this.systemRepository.getClass();
        // Pruning and the pass over the remaining values run on every call, even when the
        // discovery-state check below returns early.
        this.serviceInfoCallbacks.entrySet().removeIf(new DeviceExpiryFilter(2, SystemClock.elapsedRealtime()));
        this.serviceInfoCallbacks.values().stream().filter(new ConnectionFilter(7)).forEach(new ActionConsumer(7, this));
        nsdState = this.discoveryState;
        if (nsdState == NsdState.NSD_STATE_DISCOVERY_STARTING || nsdState == NsdState.NSD_STATE_DISCOVERY_STARTED) {
            return;
        }
        try {
            // The state is set before the call so a listener callback that arrives quickly already
            // sees STARTING.
            setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_STARTING);
            this.nsdManager.discoverServices("_quickshare._tcp.", NsdManager.PROTOCOL_DNS_SD, this.nsdListener);
        } catch (Exception e) {
            AppLog.errorWithCause("NsdDiscoveryRequestRepository", "startNsdDiscovery", e);
            // FAILED is outside the STARTING/STARTED guard, so the next call tries
            // discoverServices again.
            setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_FAILED);
        }
    }

    @Override // app.nsd.NsdDiscoveryRepository
    public final void stopNsdDiscovery() {
        NsdState nsdState;
        nsdState = this.discoveryState;
        // Any other state, including STOPPING and FAILED, makes stop a no-op, so a second stop
        // call does not reach stopServiceDiscovery again.
        if (nsdState == NsdState.NSD_STATE_DISCOVERY_STARTING || nsdState == NsdState.NSD_STATE_DISCOVERY_STARTED) {
            setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_STOPPING);
            try {
                this.nsdManager.stopServiceDiscovery(this.nsdListener);
            } catch (Exception e) {
                AppLog.errorWithCause("NsdDiscoveryRequestRepository", "stopNsdDiscovery", e);
            }
        }
    }
}
