/*
 * Receives NsdManager discovery callbacks and forwards them to an NsdDiscoveryRepository. Start,
 * stop and both failure callbacks update the repository's discovery state, and the failures are
 * also logged. A found service is resolved only when its type matches and it is not this device's
 * own advertised service. A lost service is converted to an NsdServiceEvent and reported to the
 * repository by its id.
 */
package app.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import advertise.NsdAdvertiser;
import app.device4.PrivacyMask;
import app.util.AppLog;
import app.discovery.NsdServiceEvent;
import app.connection2.LogWriter;
import app.nsd.NsdState;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdDiscoveryRepository repository;

    public NsdDiscoveryListener(NsdDiscoveryRepository nsdDiscoveryRepository) {
        this.repository = nsdDiscoveryRepository;
    }

    @Override
    public final void onDiscoveryStarted(String str) {
        this.repository.setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_STARTED);
    }

    @Override
    public final void onDiscoveryStopped(String str) {
        this.repository.setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_STOPPED);
    }

    @Override
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        // The match is exact, trailing dot included; any other service type is logged at debug
        // level and ignored.
        boolean equals = nsdServiceInfo.getServiceType().equals("_quickshare._tcp.");
        NsdDiscoveryRepository nsdDiscoveryRepository = this.repository;
        if (!equals) {
            AppLog.debug("NsdDiscoveryRequestRepository", "isMatchedService", "serviceType mismatch " + nsdServiceInfo.getServiceType());
            return;
        }
        String serviceName = nsdServiceInfo.getServiceName();
        NsdAdvertiser advertiser = (NsdAdvertiser) nsdDiscoveryRepository.dispatcher;
        // The own service name is read from the advertiser's settings on first use and cached;
        // while it stays empty it is re-read for every found service.
        if (advertiser.ownServiceName.isEmpty()) {
            advertiser.ownServiceName = advertiser.settings.getServiceName();
        }
        if (serviceName.equals(advertiser.ownServiceName)) {
            AppLog.debug("NsdDiscoveryRequestRepository", "isMatchedService", "own service found " + PrivacyMask.maskDeviceId(nsdServiceInfo.getServiceName()));
        } else {
            nsdDiscoveryRepository.resolveService(nsdServiceInfo);
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        // Services that LogWriter cannot convert are ignored instead of being reported as lost.
        NsdServiceEvent event = LogWriter.toServiceEvent(nsdServiceInfo);
        if (event == null) {
            return;
        }
        this.repository.onDeviceLost(event.id);
    }

    @Override
    public final void onStartDiscoveryFailed(String str, int i) {
        AppLog.error("NsdDiscoveryRequestRepository", "onStartDiscoveryFailed", str + ", code=" + i);
        // Start and stop failures map to the same failed state; the error code only reaches the
        // log.
        this.repository.setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_FAILED);
    }

    @Override
    public final void onStopDiscoveryFailed(String str, int i) {
        AppLog.error("NsdDiscoveryRequestRepository", "onStopDiscoveryFailed", str + ", code=" + i);
        this.repository.setDiscoveryState(NsdState.NSD_STATE_DISCOVERY_FAILED);
    }
}
