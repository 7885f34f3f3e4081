/*
 * Runnable that passes the captured NSD service event to the repository's discoveryListener,
 * wrapped by ConnectionListener.found in mode 0 and by ConnectionListener.lost in any other mode.
 */
package app.nsd;

import app.listener.ConnectionListener;
import app.discovery.NsdServiceEvent;

public final class ResultDispatchRunnable implements Runnable {
    public final int mode;
    public final NsdDiscoveryRepository repository;
    public final NsdServiceEvent event;

    public ResultDispatchRunnable(NsdDiscoveryRepository nsdDiscoveryRepository, NsdServiceEvent nsdServiceEvent, int i) {
        this.mode = i;
        this.repository = nsdDiscoveryRepository;
        this.event = nsdServiceEvent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The listener is read from the repository when run executes, not when the
                // runnable is created.
                this.repository.discoveryListener.accept(ConnectionListener.found(this.event));
                return;
            default:
                this.repository.discoveryListener.accept(ConnectionListener.lost(this.event));
                return;
        }
    }
}
