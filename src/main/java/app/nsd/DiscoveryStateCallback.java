/*
 * Callback bound to a LegacyNsdDiscoveryRepository whose mode picks what it does. run() restarts
 * the repository's discovery step. accept() with mode 1 marks the network busy and holds the
 * resolve queue, while any other mode clears that busy flag and resumes the queue.
 */
package app.nsd;

import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.util.AppLog;
import app.config.AppConfig;

public final class DiscoveryStateCallback implements ActionCallback, ObjectConsumer {

    public final int mode;
    public final LegacyNsdDiscoveryRepository owner;

    public DiscoveryStateCallback(LegacyNsdDiscoveryRepository owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.startNsdServiceDiscovery();
    }

    @Override
    public void accept(Object obj) {
        // Mode 1 also sets resolveBusy, so new resolve requests are queued instead of started
        // while the network is busy.
        switch (mode) {
            case 1: {
                LegacyNsdDiscoveryRepository repo = this.owner;
                repo.networkBusy = true;
                repo.resolveBusy.set(true);
                AppLog.info(
                        "NsdDiscoveryRequestLegacyRepository",
                        "startListenHotspotState",
                        "resolve after "
                                + AppConfig.resolveTimeout.getMillis()
                                + "ms");
                break;
            }
            default: {
                LegacyNsdDiscoveryRepository repo = this.owner;
                repo.networkBusy = false;
                repo.resolveNextInQueue();
                break;
            }
        }
    }
}
