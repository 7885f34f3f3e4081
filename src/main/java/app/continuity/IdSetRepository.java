/*
 * Keeps a concurrent map from a key to a Timestamped wrapper of an id string. putId logs each
 * insertion with masked values, stores it, then prunes every value that a DeviceExpiryFilter
 * removes. close empties the map, and the map is public, so other code can read it directly.
 */
package app.continuity;

import app.device4.PrivacyMask;
import app.identity.DeviceExpiryFilter;
import app.mde.device.Timestamped;
import app.resource.ResourceHandle;
import app.util.AppLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class IdSetRepository implements ResourceHandle {
    public final ConcurrentHashMap entries;

    // The variant selects the initial capacity of the map
    public IdSetRepository(int variant) {
        // Any variant other than 1 takes the default branch, so the shared instance in
        // Repositories (variant 0) starts at capacity 1.
        switch (variant) {
            case 1:
                entries = new ConcurrentHashMap<>(16);
                return;
            default:
                entries = new ConcurrentHashMap<>(1);
                new AtomicReference<>();
                return;
        }
    }

    public void putId(String context, String key, String entry) {
        // A null entry returns before logging, so the map is left unchanged and no pruning runs.
        if (entry == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append("cause: ");
        message.append(context);
        message.append(" ");
        // Both the key and the entry are masked before they reach the log.
        message.append(PrivacyMask.maskDeviceId(key));
        message.append(", address=");
        message.append(PrivacyMask.maskAdId(entry));
        AppLog.info("IdSetRepository", "putId", message.toString());
        Timestamped timestamped = new Timestamped(entry);
        ConcurrentHashMap concurrentHashMap = this.entries;
        // A repeated key replaces the earlier entry, and a null key makes put throw
        // NullPointerException, as ConcurrentHashMap rejects null keys.
        concurrentHashMap.put(key, timestamped);
        long currentTimeMillis = System.currentTimeMillis();
        // Pruning runs after the insertion with one timestamp taken now and tests every value, the
        // new one included.
        concurrentHashMap.values().removeIf(new DeviceExpiryFilter(11, currentTimeMillis));
    }

    @Override
    public void close() {
        this.entries.clear();
    }

}
