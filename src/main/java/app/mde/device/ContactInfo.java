package app.mde.device;

/**
 * Result of looking up a contact hash: whether a contact was found, its id or name, and when the
 * lookup was made (elapsed-realtime milliseconds), so that cached results can expire.
 */
public final class ContactInfo {
    public static final ContactInfo EMPTY = new ContactInfo(false, null, 0L);
    /** Used where a lookup failed or was skipped; the same value as EMPTY. */
    public static final ContactInfo NONE = EMPTY;

    public final boolean found;
    public final String displayName;
    public final long timestamp;

    public ContactInfo(boolean found, String displayName, long timestamp) {
        this.found = found;
        this.displayName = displayName;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ContactInfo{found=" + found + ", t=" + timestamp + "}";
    }
}
