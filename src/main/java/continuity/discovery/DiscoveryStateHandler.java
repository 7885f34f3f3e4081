/*
 * Routes values from the repository's streams back into ContinuityDiscoveryRepository, with kind
 * fixed at construction choosing the reaction: a setting value restarts or stops what is flagged
 * active, an advertisement value sets the started flag, and a discovery value reports cached
 * devices.
 */
package continuity.discovery;

import app.events.ContinuityDeviceEvent;
import app.listener.ConnectionListener;
import app.rx.functions.ValueConsumer;
import app.util.AppLog;

import java.util.function.Consumer;

// kind 0: setting changed, kind 1: advertisement started, otherwise: discovery started.
public final class DiscoveryStateHandler implements ValueConsumer {
    public final int kind;
    public final ContinuityDiscoveryRepository repository;

    public DiscoveryStateHandler(ContinuityDiscoveryRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final void accept(Object obj) {
        // Every kind casts the value to Boolean first, so each stream wired to this handler must
        // emit Booleans; a null value only fails in kind 0, where it is unboxed.
        int selected = this.kind;
        Boolean value = (Boolean) obj;
        switch (selected) {
            case 0:
                {
                    boolean enabled = value;
                    ContinuityDiscoveryRepository repo = this.repository;
                    AppLog.info("ContinuityDiscoveryRepository", "onSettingUpdated",
                            "enabled=" + enabled + " (listen=" + repo.listening + ", discovery=" + repo.discovering + ")");
                    // Only work still flagged active is restarted; stopListen and stopDiscovery
                    // clear those flags, so after a disable the next enable restarts nothing.
                    if (enabled) {
                        if (repo.listening) {
                            repo.startListen();
                        }
                        if (repo.discovering) {
                            repo.startDiscovery(repo.deviceListener);
                        }
                    } else {
                        if (repo.listening) {
                            repo.stopListen();
                        }
                        if (repo.discovering) {
                            Consumer consumer = repo.deviceListener;
                            ContinuityDeviceEvent empty = ContinuityDeviceEvent.EMPTY;
                            // Before discovery stops, the listener gets a ConnectionListener of
                            // kind 4 carrying the EMPTY event.
                            consumer.accept(new ConnectionListener(4, empty));
                            repo.stopDiscovery();
                        }
                    }
                    return;
                }
            case 1:
                this.repository.advertisementStarted = true;
                AppLog.info("ContinuityDiscoveryRepository", "startListen", "set IsAdvertisementStarted");
                return;
            default:
                ContinuityDiscoveryRepository.reportCachedDevices(this.repository);
                return;
        }
    }
}
