/*
 * Predicate that tests whether an object is old relative to the timestamp given at construction;
 * kind picks the object type and the age rule, mostly a TTL from AppConfig compared against a time
 * field on the object.
 */
package app.identity;

import java.util.Map;
import java.util.function.Predicate;

import app.command.ResourceReleaser;
import app.config.AppConfig;
import scan.BleScanResult;
import app.continuity.discovery.DiscoveryEntry;
import app.device2.CacheEntry;
import app.mde.device.DeviceIdentity;
import app.mde.device.ExpiringRecord;
import app.mde.device.TimedValue;
import app.nsd.ServiceInfoTracker;

public final class DeviceExpiryFilter implements Predicate {
    public final int kind;
    public final long timestamp;

    public DeviceExpiryFilter(int kind, long timestamp) {
        this.kind = kind;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.kind) {
            case 0:
                BleScanResult out = (BleScanResult) o;
                out.getClass();
                // True when lastSeen is past BLE_RESULT_TTL, or when the identity is empty and
                // itself expired.
                return AppConfig.BLE_RESULT_TTL.isExpired(this.timestamp, out.lastSeen) || (out.identity.isEmpty() && out.identity.isExpired(this.timestamp));
            case 1:
                DiscoveryEntry error = (DiscoveryEntry) o;
                error.getClass();
                return AppConfig.NSD_TTL.isExpired(this.timestamp, error.timestamp);
            case 2:
                // Tests the value of a map entry, not the entry itself.
                ServiceInfoTracker staleAge = (ServiceInfoTracker) ((Map.Entry) o).getValue();
                staleAge.getClass();
                return AppConfig.NSD_TTL.isExpired(this.timestamp, staleAge.lastUpdated);
            case 3:
                // Strictly less, so a value equal to the timestamp is not matched.
                return (Long) o < this.timestamp;
            case 4:
                long l10 = ((TimedValue) o).timestamp;
                // Strictly greater, so an age of exactly EXPIRY_MILLIS is not matched.
                return this.timestamp - l10 > ResourceReleaser.EXPIRY_MILLIS;
            case 5:
                TimedValue operator = (TimedValue) o;
                return AppConfig.IDENTITY_TTL.isExpired(this.timestamp, operator.timestamp);
            case 6:
                CacheEntry aggregate = (CacheEntry) o;
                aggregate.getClass();
                return AppConfig.CACHE_TTL.isExpired(this.timestamp, aggregate.timestamp);
            case 7:
                // Kinds 7 to 10 all defer to DeviceIdentity.isExpired.
                return ((DeviceIdentity) o).isExpired(this.timestamp);
            case 8:
                return ((DeviceIdentity) o).isExpired(this.timestamp);
            case 9:
                return ((DeviceIdentity) o).isExpired(this.timestamp);
            case 10:
                return ((DeviceIdentity) o).isExpired(this.timestamp);
            default:
                // Any other kind, including negative ones, treats the object as an ExpiringRecord
                // checked against RECORD_TTL.
                ExpiringRecord tokenStream = (ExpiringRecord) o;
                tokenStream.getClass();
                return AppConfig.RECORD_TTL.isExpired(this.timestamp, tokenStream.createdAt);
        }
    }
}
