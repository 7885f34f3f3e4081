/*
 * A ServiceInfoCallback for one NSD service. On the owning repository, it turns an update that
 * carries host addresses into a found device and a loss into a lost device. Each event first
 * unregisters the callback stored under the service name before acting on it.
 */
package app.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.List;

import app.connection2.LogWriter;
import app.device4.PrivacyMask;
import app.util.AppLog;
import app.discovery.NsdServiceEvent;

public final class ServiceInfoTracker implements NsdManager.ServiceInfoCallback {
    public final NsdServiceInfo serviceInfo;
    public final NsdDiscoveryRequestRepository repository;
    public long lastUpdated;
    public boolean registered;

    public ServiceInfoTracker(NsdDiscoveryRequestRepository nsdServiceDiscoveryRepository, NsdServiceInfo nsdServiceInfo) {
        this.repository = nsdServiceDiscoveryRepository;
        this.serviceInfo = nsdServiceInfo;
    }

    @Override
    public final void onServiceInfoCallbackRegistrationFailed(int i) {
        // A failed registration is cleaned up the same way as a finished one.
        AppLog.error("NsdDiscoveryRequestRepository", "onServiceInfoCallbackRegistrationFailed", "failed " + i);
        unregisterCallback(this.serviceInfo);
    }

    @Override
    public final void onServiceInfoCallbackUnregistered() {
        this.registered = false;
    }

    @Override
    public final void onServiceLost() {
        NsdServiceInfo nsdServiceInfo = this.serviceInfo;
        // Unregistering comes first; the loss is then reported by the deviceId parsed from the
        // original info. Info that yields no event reports nothing.
        unregisterCallback(nsdServiceInfo);

        NsdDiscoveryRequestRepository repo = this.repository;
        NsdServiceEvent nsdServiceEvent = LogWriter.fromServiceInfo(nsdServiceInfo);
        if (nsdServiceEvent == null) {
            return;
        }
        repo.onDeviceLost(nsdServiceEvent.deviceId);
    }

    @Override
    public final void onServiceUpdated(NsdServiceInfo updated) {
        String maskedDeviceId = PrivacyMask.maskText(updated.getServiceName());
        AppLog.debug("NsdDiscoveryRequestRepository", "onServiceUpdated", maskedDeviceId);
        unregisterCallback(updated);
        // An update without host addresses only unregisters, and no device is reported.
        if (!updated.getHostAddresses().isEmpty()) {
            List<InetAddress> hostAddresses = updated.getHostAddresses();
            NsdDiscoveryRequestRepository repo = this.repository;
            NsdServiceEvent nsdDevice = repo.buildNsdDevice(updated, hostAddresses);
            // As in ResolveCallback, only an event whose link state passes isOwnLink is reported.
            if (nsdDevice != null && nsdDevice.linkState.isOwnLink()) {
                repo.onDeviceFound(nsdDevice);
            }
        }
    }

    public final void unregisterCallback(NsdServiceInfo nsdServiceInfo) {
        NsdDiscoveryRequestRepository repo = this.repository;
        // The callback is looked up by service name in the repository's map, so it is the one
        // registered for that name, not necessarily this instance. Failures to unregister are
        // logged and ignored.
        NsdManager.ServiceInfoCallback iNsdServiceInfoCallback = (NsdManager.ServiceInfoCallback) repo.serviceInfoCallbacks
                .get(nsdServiceInfo.getServiceName());
        if (iNsdServiceInfoCallback != null) {
            try {
                repo.nsdManager.unregisterServiceInfoCallback(iNsdServiceInfoCallback);
            } catch (Exception e) {
                AppLog.errorWithCause("NsdDiscoveryRequestRepository", "clearNsdServiceInfoCallbackMap", e);
            }
        }
    }
}
