/*
 * Holds one immutable amount and TimeUnit per instance, shared as static constants and read by
 * name. The constructor copies the amount into thirteen long fields and the unit into seven
 * TimeUnit fields, so reading any of them gives the same value. Seven accessors all return the
 * amount converted to milliseconds through toMillis. isExpired and hasElapsed compare an elapsed
 * span against that with a strict greater-than, and now reads the system clock whatever the
 * instance holds.
 */
package app.config;

import java.util.concurrent.TimeUnit;

/**
 * A named duration (amount and unit) used for timeouts, delays, expiry windows and log
 * throttling. Callers read the amount and unit under several field names; they all hold the
 * same two values.
 */
public final class AppConfig {
    /**
     * Each constant is built once when the class loads, and conversion is recomputed on every
     * call, so ACCOUNT_CHANGE_WINDOW (1, SECONDS) yields 1000 and ACCOUNT_EVENT_WINDOW (500,
     * MILLISECONDS) yields 500.
     */
    public static final AppConfig ACCOUNT_CHANGE_WINDOW = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig ACCOUNT_EVENT_WINDOW = new AppConfig(500L, TimeUnit.MILLISECONDS);
    public static final AppConfig ACCOUNT_INFO_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig AUTH_TIMEOUT = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig AWARE_RETRY_DELAY = new AppConfig(3L, TimeUnit.SECONDS);
    public static final AppConfig BLE_CONNECT_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig BLE_DISCOVERY_DELAY = new AppConfig(500L, TimeUnit.MILLISECONDS);
    public static final AppConfig BLE_RESULT_TTL = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig BLE_TASK_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    /**
     * TimeUnit.DAYS converts exactly: one day gives 86,400,000 milliseconds, which fits easily in
     * a long.
     */
    public static final AppConfig BUDDY_ACTIVATED_EXPIRY = new AppConfig(1L, TimeUnit.DAYS);
    public static final AppConfig BUDDY_CACHE_EXPIRY = new AppConfig(1L, TimeUnit.HOURS);
    public static final AppConfig BUDDY_CERTIFICATE_TIMEOUT = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig CACHE_TTL = new AppConfig(10L, TimeUnit.MINUTES);
    public static final AppConfig CANCEL_HOLD = new AppConfig(3L, TimeUnit.SECONDS);
    /**
     * CLOCK has zero length, so its toMillis is 0 and isExpired turns true as soon as now exceeds
     * since by a single millisecond; equal times still count as not expired.
     */
    public static final AppConfig CLOCK = new AppConfig(0L, TimeUnit.MILLISECONDS);
    public static final AppConfig CLOUD_REQUEST = new AppConfig(30L, TimeUnit.SECONDS);
    /**
     * CLOUD_REQUEST_TIMEOUT carries the same 30 seconds as CLOUD_REQUEST but is a separate object,
     * and the class does not override equals, so the two compare unequal as objects while their
     * values match.
     */
    public static final AppConfig CLOUD_REQUEST_TIMEOUT = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig COMMAND_EXPIRY = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig CONNECTION = new AppConfig(20L, TimeUnit.SECONDS);
    public static final AppConfig CONNECT_TIMEOUT = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig CONTENT_UPDATE_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig DEFAULT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig DEFAULT_PRIORITY = new AppConfig(3L, TimeUnit.SECONDS);
    public static final AppConfig DEFAULT_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig DEVICE_REFRESH_INTERVAL = new AppConfig(60L, TimeUnit.SECONDS);
    public static final AppConfig DISCONNECT_TIMEOUT = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig DISCOVERY_STATE_DELAY = new AppConfig(500L, TimeUnit.MILLISECONDS);
    public static final AppConfig EXPIRY_CLIENT_SOCKET = new AppConfig(60L, TimeUnit.SECONDS);
    public static final AppConfig EXPIRY_DEVICE = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig EXPIRY_TOKEN = new AppConfig(1L, TimeUnit.DAYS);
    public static final AppConfig FETCH_PARAMS = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig HASH_CACHE = new AppConfig(1L, TimeUnit.HOURS);
    public static final AppConfig IDENTITY_TTL = new AppConfig(30L, TimeUnit.SECONDS);
    /**
     * This gives 1000 milliseconds; ResourceReleaser's class comment places its send() after the
     * multicast delay.
     */
    public static final AppConfig MULTICAST_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig NANO_APP_SCAN_TIMEOUT = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig NETWORK_REQUEST_TIMEOUT = new AppConfig(15L, TimeUnit.SECONDS);
    public static final AppConfig NOTIFY_DISCOVERED_DEVICE = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig NSD_TTL = new AppConfig(60L, TimeUnit.SECONDS);
    public static final AppConfig P2P_CONNECTION = new AppConfig(60L, TimeUnit.SECONDS);
    public static final AppConfig P2P_CONNECT_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig P2P_GROUP_OPERATION = new AppConfig(20L, TimeUnit.SECONDS);
    public static final AppConfig P2P_DISCOVER_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig P2P_RETRY_OPERATION_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig PACKET_LOG = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig PEER_SETUP = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig PRE_ENABLE_DELAY = new AppConfig(500L, TimeUnit.MILLISECONDS);
    public static final AppConfig RECEIVE_CLOSE_DELAY = new AppConfig(3L, TimeUnit.SECONDS);
    public static final AppConfig RECEIVE_WAIT = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig RECEIVING = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig RECORD_TTL = new AppConfig(10L, TimeUnit.MINUTES);
    public static final AppConfig REQUEST_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig RESET_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    /**
     * Ten minutes converts to 600,000 milliseconds, so an isExpired check against it needs a gap
     * of 600,001 or more.
     */
    public static final AppConfig SCAN_BLOCK_TIMEOUT = new AppConfig(10L, TimeUnit.MINUTES);
    public static final AppConfig SEQUENCE_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig SERVICE_WAKEUP = new AppConfig(1L, TimeUnit.HOURS);
    public static final AppConfig SETTING_CHANGE_DELAY = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig SOCIAL_TIMEOUT = new AppConfig(1L, TimeUnit.HOURS);
    public static final AppConfig TAG_BLE_PACKET = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig TCP_CONNECT_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig TIMEOUT_CONFIG = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig UNBLOCK_DELAY = new AppConfig(2L, TimeUnit.SECONDS);
    public static final AppConfig WAIT_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig WRITE_TIMEOUT = new AppConfig(10L, TimeUnit.SECONDS);
    /**
     * The lower-camel-case constants below are ordinary instances like the ones above; their
     * naming style changes nothing in how they are built or read.
     */
    public static final AppConfig authRetryTimeout = new AppConfig(30L, TimeUnit.SECONDS);
    public static final AppConfig awareConfig = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig awareRetry = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig awareTimeout = new AppConfig(20L, TimeUnit.SECONDS);
    public static final AppConfig bleEnableTimeout = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig bleOffDelay = new AppConfig(3L, TimeUnit.SECONDS);
    public static final AppConfig cacheExpiry = new AppConfig(1L, TimeUnit.HOURS);
    public static final AppConfig config = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig discoveryDelay = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig gattTimeout = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig longRetryDelay = new AppConfig(10L, TimeUnit.SECONDS);
    public static final AppConfig resolveCooldown = new AppConfig(3L, TimeUnit.SECONDS);
    public static final AppConfig resolveTimeout = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig retryBackoff = new AppConfig(2L, TimeUnit.SECONDS);
    public static final AppConfig retryDelay = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig retryDelayNewer = new AppConfig(1L, TimeUnit.SECONDS);
    public static final AppConfig retryDelayOlder = new AppConfig(5L, TimeUnit.SECONDS);
    public static final AppConfig screenOffTimeout = new AppConfig(60L, TimeUnit.SECONDS);
    public static final AppConfig shortRetryDelay = new AppConfig(2L, TimeUnit.SECONDS);
    public static final AppConfig unregisterDelay = new AppConfig(1L, TimeUnit.SECONDS);

    /** Source address written into DATA packets that carry no address of their own. */
    public static final byte[] DEFAULT_SOURCE = new byte[6];

    /**
     * All thirteen long fields are final and receive the same amount in the constructor, so none
     * of them can differ from the others after construction.
     */
    public final long amount, duration, timeout, delay, value, time, interval, kind, timeoutMs,
            timeoutValue, timeoutAmount, requestTimeout, primaryKey;
    /**
     * Each of these seven fields holds the constructor's TimeUnit, whatever its name, so reading
     * maxRetries yields, for example, SECONDS.
     */
    public final TimeUnit unit, timeUnit, timeoutUnit, target, requestTimeoutUnit, secondaryKey,
            maxRetries;

    /**
     * No checks run: a negative amount or a null unit is stored as given, and with a null unit
     * toMillis throws NullPointerException.
     */
    public AppConfig(long amount, TimeUnit unit) {
        // Chained assignment stores the same amount in every field of the chain.
        this.amount = this.duration = this.timeout = this.delay = this.value = this.time = amount;
        this.interval = this.kind = this.timeoutMs = this.timeoutValue = this.timeoutAmount = amount;
        this.requestTimeout = this.primaryKey = amount;
        this.unit = this.timeUnit = this.timeoutUnit = this.target = unit;
        this.requestTimeoutUnit = this.secondaryKey = this.maxRetries = unit;
    }

    /**
     * TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing; for
     * example SOCIAL_TIMEOUT (1, HOURS) gives 3,600,000.
     */
    public long toMillis() {
        return unit.toMillis(amount);
    }

    /**
     * get and the six accessors below differ only in name; each delegates to toMillis, so they
     * always agree.
     */
    public long get() {
        return toMillis();
    }

    public long getMillis() {
        return toMillis();
    }

    public long getLong() {
        return toMillis();
    }

    public long getValue() {
        return toMillis();
    }

    public long value() {
        return toMillis();
    }

    public long getExpiry() {
        return toMillis();
    }

    public long getDuration() {
        return toMillis();
    }

    /** Wall-clock time in milliseconds. */
    public long now() {
        // Reads the wall clock, not a monotonic timer, and ignores amount and unit, so every
        // constant returns the same value; a change of the system clock shifts the spans measured
        // from it.
        return System.currentTimeMillis();
    }

    /** True once more than this duration lies between since and now. */
    public boolean isExpired(long now, long since) {
        // Strictly greater: with AUTH_TIMEOUT (30 seconds), a now - since of 30000 is not expired
        // while 30001 is; for a non-negative amount, a since later than now gives a negative gap
        // that never expires.
        return now - since > toMillis();
    }

    /**
     * Same result as isExpired, with the same argument order: now first, since second.
     */
    public boolean hasElapsed(long now, long since) {
        return isExpired(now, since);
    }

    @Override
    public String toString() {
        // Prints the amount and the unit's enum name; for example, DEFAULT gives "10 SECONDS".
        return amount + " " + unit;
    }
}
