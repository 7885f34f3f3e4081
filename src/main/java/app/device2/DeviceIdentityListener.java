/*
 * Reacts to device and sync events for LocalDeviceRepository, with kind choosing the handler in
 * accept. Connection-property changes update an identity's waiting and token flags and republish.
 * Sync, buddy and contact events purge matching devices, and the default kind applies a new
 * visibility level. run expires stale entries from the device cache, republishes, and restarts
 * polling while entries remain. Cache changes in run and on the visibility path happen under the
 * repository's cacheLock.
 */
package app.device2;

import android.os.SystemClock;

import java.util.HashMap;

import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.identity.DeviceExpiryFilter;
import app.mde.device.DeviceIdentity;
import app.mde.device.PairingStatus;
import app.mde.device.VisibilityLevel;
import app.mde.device.PropertyContainer;
import app.mde.device.SyncEvent;
import app.nsd.NsdServerRepository;
import app.util.AppLog;
import app.util.ValueMapper;

public final class DeviceIdentityListener implements
        ActionCallback, ObjectConsumer {

    public final int kind;

    public final LocalDeviceRepository repository;

    public DeviceIdentityListener(LocalDeviceRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void accept(Object value) {
        LocalDeviceRepository repo = this.repository;
        int id = this.kind;
        switch (id) {
            case 1:
                PropertyContainer container = (PropertyContainer) value;
                AppLog.info("DeviceIdentityRepository", "listenConnectionPropertyChanged", container.toString());

                ((NsdServerRepository) repo.clock).getClass();

                long time = SystemClock.elapsedRealtime();
                // The identity is looked up by the container's flags value; an unknown key skips
                // the flag updates, but the NO_SAK check below still runs.
                DeviceIdentity account = (DeviceIdentity) ((HashMap) repo.deviceCache).get(container.flags);
                if (account != null) {
                    // The else-if chain applies one transition per event: if both waiting and
                    // token changed, only waiting is updated and published, and token is left as
                    // it was.
                    if (!account.waiting && container.isValidAt(PairingStatus.WAITING, time)) {
                        account.waiting = true;

                        ((NsdServerRepository) repo.clock).getClass();
                        repo.publishIdentityResponses(SystemClock.elapsedRealtime());
                    } else if (account.waiting && !container.isValidAt(PairingStatus.WAITING, time)) {
                        account.waiting = false;

                        ((NsdServerRepository) repo.clock).getClass();
                        repo.publishIdentityResponses(SystemClock.elapsedRealtime());
                    } else if (!account.token && container.isValidAt(PairingStatus.TOKEN, time)) {
                        account.token = true;

                        ((NsdServerRepository) repo.clock).getClass();
                        repo.publishIdentityResponses(SystemClock.elapsedRealtime());
                    } else if (account.token && !container.isValidAt(PairingStatus.TOKEN, time)) {
                        account.token = false;

                        ((NsdServerRepository) repo.clock).getClass();
                        repo.publishIdentityResponses(SystemClock.elapsedRealtime());
                    }
                }

                // Once the NO_SAK status holds, the name is dropped from pendingCache under the
                // repository's macAddress lock.
                if (container.isValidAt(PairingStatus.NO_SAK, time)) {
                    Object lock = repo.macAddress;
                    synchronized (lock) {
                        ((HashMap) repo.pendingCache).remove(container.name);
                    }
                }
                break;
            case 2:
                SyncEvent event = (SyncEvent) value;
                repo.getClass();
                AppLog.info("DeviceIdentityRepository", "listenMdeDeviceListUpdated", "trigger=" + event);
                // Pending entries are cleared before devices are removed. Account-device updates
                // remove by DeviceTypeMapper(0), family updates by DeviceTypeMapper(1), and any
                // other event by ValueMapper(26).
                repo.clearPending();
                if (event == SyncEvent.ACCOUNT_DEVICES_UPDATED) {
                    repo.removeDevices(new DeviceTypeMapper(0));
                } else if (event == SyncEvent.FAMILY_UPDATED) {
                    repo.removeDevices(new DeviceTypeMapper(1));
                } else {
                    repo.removeDevices(new ValueMapper(26));
                }
                break;
            case 3:
                Boolean updated = (Boolean) value;
                repo.getClass();
                AppLog.info("DeviceIdentityRepository", "listenBuddyUpdated", "updated");
                // Buddy updates clear pending entries as sync events do, while contact updates
                // below only remove devices.
                repo.clearPending();
                repo.removeDevices(new ValueMapper(28));
                break;
            case 4:
                Boolean contactUpdated = (Boolean) value;
                repo.getClass();
                AppLog.info("DeviceIdentityRepository", "listenContactUpdated", "updated");
                repo.removeDevices(new ValueMapper(27));
                break;
            default:
                VisibilityLevel level = (VisibilityLevel) value;
                // The level is stored first, then applied under cacheLock.
                repo.retryDisposable = level;
                synchronized (repo.cacheLock) {
                    repo.onStateChanged(level);
                }
        }
    }

    @Override
    public void run() {
        LocalDeviceRepository repo = this.repository;
        Object lock = repo.cacheLock;
        synchronized (lock) {
            ((NsdServerRepository) repo.clock).getClass();
            long time = SystemClock.elapsedRealtime();
            ((HashMap) repo.deviceCache).values().removeIf(new DeviceExpiryFilter(9, time));
            repo.publishIdentityResponses(time);
            // Polling restarts only while something is still cached, so an emptied cache does not
            // restart it.
            if (!((HashMap) repo.deviceCache).isEmpty()) {
                repo.restartPolling();
            }
        }
    }
}
