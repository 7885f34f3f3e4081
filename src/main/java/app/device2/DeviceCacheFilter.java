/*
 * Filters device identities by freshness. It keeps every entry that is fresh at the given time,
 * and it also keeps stale entries whose type the supplied function accepts, after copying them
 * into the repository's stateHolder map.
 */
package app.device2;

import java.util.HashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public final class DeviceCacheFilter implements Predicate {
    public final long time;
    public final Function function;
    public final LocalDeviceRepository repository;

    public DeviceCacheFilter(LocalDeviceRepository repository, long time, Function function) {
        this.repository = repository;
        this.time = time;
        this.function = function;
    }

    @Override
    public final boolean test(final Object obj) {
        final LocalDeviceRepository repo = this.repository;
        long time = this.time;
        final Function function = this.function;
        final app.mde.device.DeviceIdentity entry = (app.mde.device.DeviceIdentity)obj;
        if (entry.isFreshAt(time)) {
            return true;
        }

        // Stale entries that qualify are stored under cacheLock, keyed by the record's name hash,
        // so a later entry with the same hash replaces an earlier one.
        if ((Boolean)function.apply(entry.type)) {
            final Object mapLock = repo.cacheLock;

            synchronized (mapLock) {
                ((HashMap) repo.stateHolder).put(entry.record.nameHash, entry);
                return true;
            }
        }

        return false;
    }
}
