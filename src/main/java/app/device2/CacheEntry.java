/*
 * Pairs a Buddy certificate with the elapsed-realtime moment it was cached, for expiry checks.
 */
package app.device2;

import app.mde.device.Buddy;

public final class CacheEntry {
    public final long timestamp;
    public final Buddy certificate;

    public CacheEntry(long timestamp, Buddy certificate) {
        this.timestamp = timestamp;
        this.certificate = certificate;
    }
}
