package app.state;

/**
 * Connection and discovery state of the service (no-argument constructor, kept by the service
 * container), or the extended capability bits of a peer (bits 7-5 value, bits 4, 3 and 2).
 */
public final class ConnectionState implements ConnectionStateHolder {
    public final int value;
    public final int mode;
    public final boolean bit4Set;
    public final boolean bit3Set;
    public final boolean bit2Set;
    public volatile boolean connected;
    public volatile boolean enabled = true;
    public volatile boolean nsdEnabled = true;
    public volatile boolean continuityEnabled = true;
    public volatile boolean discovering;
    public volatile boolean listening;
    public volatile boolean advertising;
    /** Discovery policy bits. */
    public volatile boolean identifyContact;
    public volatile boolean continuity;
    public volatile boolean lanDiscovery;
    public volatile int localGroupId;
    public volatile int lastValue;
    public volatile int state;

    public ConnectionState() {
        this(0, false, false, false);
    }

    public ConnectionState(int value, boolean bit4Set, boolean bit3Set, boolean bit2Set) {
        this.value = value;
        this.mode = value;
        this.bit4Set = bit4Set;
        this.bit3Set = bit3Set;
        this.bit2Set = bit2Set;
    }

    public int getState() {
        return state;
    }
}
