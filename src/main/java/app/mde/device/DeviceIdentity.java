package app.mde.device;

/**
 * What is known about one nearby device: its advertised record, the relation it was resolved to
 * (type) and the times it was seen. Times are elapsed-realtime milliseconds.
 */
public final class DeviceIdentity {
    /** An entry older than this, counted from lastSeen, has expired. */
    public static final long EXPIRY_MILLIS = 60000L;
    public static final DeviceIdentity EMPTY = new DeviceIdentity(DeviceType.NOT_SET, DeviceRecord.EMPTY);

    public final DeviceType type;
    /** The same value as type; some callers read it under this name. */
    public final DeviceType deviceType;
    /** The same value again: its code (1 mine, 2 buddy, 3 contact, 4 family) is the relation apps see. */
    public final DeviceType relationship;
    public final DeviceRecord record;
    public long firstSeen;
    public long lastSeen;
    /** When the entry was last published or restamped; entries seen after it are stale. */
    public long timestamp;
    public DeviceDetail detail;
    public String buddyName;
    public String buddyAccount;
    public String buddyId;
    public String contactName;
    public ContactInfo contactInfo;
    public boolean waiting;
    /** A shared token is kept for this device (our registry, or bit 16 of its identity entry): a pre-shared key can be used. */
    public boolean token;
    public boolean noSak;
    public boolean flagged;
    /** A connection with this device is in progress, so it counts as waiting. */
    public boolean active;
    /** The device announced SAK (Samsung attestation key) support. */
    public boolean sakCapable;
    /** A link with this device is being set up. */
    public boolean linkPending;
    /** The id of the shared key kept for this device. */
    public String keyId;

    public DeviceIdentity(DeviceType type, DeviceRecord record) {
        this.type = type;
        this.deviceType = type;
        this.relationship = type;
        this.record = record;
    }

    /** A placeholder stored while the record is being resolved. */
    public static DeviceIdentity unresolved(DeviceRecord record) {
        return new DeviceIdentity(DeviceType.NOT_SET, record);
    }

    /** An identity that is only what the record itself tells: an unknown device. */
    public static DeviceIdentity fromRecord(DeviceRecord record) {
        return new DeviceIdentity(DeviceType.UNKNOWN_DEVICE, record);
    }

    /** Resolution has finished, whatever it found. */
    public boolean isResolved() {
        return type != DeviceType.NOT_SET;
    }

    /** Resolved to a known relation: my, buddy, contact or family device. */
    public boolean isIdentified() {
        return isResolved() && type != DeviceType.UNKNOWN_DEVICE;
    }

    public boolean isEmpty() {
        return this == EMPTY || record == DeviceRecord.EMPTY;
    }

    public boolean isValid() {
        return !isEmpty() && isResolved();
    }

    public boolean isReady() {
        return isValid() && !noSak;
    }

    /** Unresolved entries are dropped when the visibility level changes; resolved ones stay. */
    public boolean isKept() {
        return isResolved();
    }

    public boolean isExpired(long now) {
        return now - lastSeen > EXPIRY_MILLIS;
    }

    /** Still waiting for its resolution at the given time, so nothing in it is worth keeping. */
    public boolean isFreshAt(long now) {
        return !isResolved() && !isExpired(now);
    }

    /** Seen again after it was last published. */
    public boolean isStale() {
        return timestamp < lastSeen;
    }

    /** Same relation, same device and the same waiting and token state. */
    public boolean matches(DeviceIdentity other) {
        return type == other.type && record.name.equals(other.record.name) && waiting == other.waiting
                && token == other.token;
    }

    public boolean differsFrom(DeviceIdentity other) {
        return !matches(other);
    }

    @Override
    public String toString() {
        return "DeviceIdentity{" + type + ", " + record + ", first=" + firstSeen + ", last=" + lastSeen
                + (waiting ? ", waiting" : "") + (token ? ", token" : "") + (noSak ? ", noSak" : "") + "}";
    }
}
