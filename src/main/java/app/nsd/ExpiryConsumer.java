/*
 * Consumer that removes a discovered NSD device from the repository by the event's id, giving the
 * reason "expired" in mode 0 and "wlanNetworkNotAvailable" in any other mode; the two paths differ
 * only in that string.
 */
package app.nsd;

import app.discovery.NsdServiceEvent;

import java.util.function.Consumer;

public final class ExpiryConsumer implements Consumer {
    public final int mode;
    public final NsdDiscoveryRepository repository;

    public ExpiryConsumer(NsdDiscoveryRepository nsdDiscoveryRepository, int i) {
        this.mode = i;
        this.repository = nsdDiscoveryRepository;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                NsdServiceEvent nsdServiceEvent = (NsdServiceEvent) obj;
                NsdDiscoveryRepository nsdDiscoveryRepository = this.repository;
                // The getClass call only throws NullPointerException when the repository is null.
                nsdDiscoveryRepository.getClass();
                nsdDiscoveryRepository.removeDevice(nsdServiceEvent.id, "expired");
                return;
            default:
                NsdServiceEvent nsdServiceEvent2 = (NsdServiceEvent) obj;
                NsdDiscoveryRepository nsdDiscoveryRepository2 = this.repository;
                nsdDiscoveryRepository2.getClass();
                nsdDiscoveryRepository2.removeDevice(nsdServiceEvent2.id, "wlanNetworkNotAvailable");
                return;
        }
    }
}
