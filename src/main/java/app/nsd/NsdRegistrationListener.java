/*
 * Turns NsdManager registration callbacks into changes on the shared NsdServerRepository: its
 * serviceName and its registration state. A successful registration stores the name the system
 * reports and moves to REGISTERED. A failed registration or a completed unregistration clears the
 * name and moves to UNREGISTERED. A failed unregistration moves back to REGISTERED.
 */
package app.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.device4.PrivacyMask;
import app.util.AppLog;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {

    public final NsdServerRepository repository;

    public NsdRegistrationListener(NsdServerRepository repository) {
        this.repository = repository;
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        NsdServerRepository nsdServerRepository = this.repository;
        AppLog.debug("NsdDiscoveryResponseRepository", "onRegistrationFailed", "errorCode=" + i);
        nsdServerRepository.serviceName = "";
        nsdServerRepository.updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERED);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        NsdServerRepository nsdServerRepository = this.repository;
        // The name comes from the callback, since NsdManager may rename the service to resolve a
        // naming conflict on the network.
        nsdServerRepository.serviceName = nsdServiceInfo.getServiceName();
        AppLog.debug("NsdDiscoveryResponseRepository", "onServiceRegistered", "service name=" + PrivacyMask.maskDeviceId((String) nsdServerRepository.serviceName));
        nsdServerRepository.updateNsdRegistrationState(NsdState.NSD_STATE_REGISTERED);
        // refreshRegistration runs after the state is REGISTERED, so its REGISTER_CHECK branch
        // does not fire here.
        nsdServerRepository.refreshRegistration();
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        NsdServerRepository nsdServerRepository = this.repository;
        AppLog.debug("NsdDiscoveryResponseRepository", "onServiceUnregistered", "in");
        nsdServerRepository.serviceName = "";
        nsdServerRepository.updateNsdRegistrationState(NsdState.NSD_STATE_UNREGISTERED);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        NsdServerRepository nsdServerRepository = this.repository;
        AppLog.debug("NsdDiscoveryResponseRepository", "onUnregistrationFailed", "errorCode=" + i);
        // Returning to REGISTERED, with serviceName kept, lets a later unregisterNsdServer call
        // try again, since it acts only from REGISTERED or REGISTER_CHECK.
        nsdServerRepository.updateNsdRegistrationState(NsdState.NSD_STATE_REGISTERED);
    }
}
