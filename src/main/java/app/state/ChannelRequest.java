package app.state;

/** Band capability bits of a channel request (bits 5-3 value, bit 2, bit 1). */
public final class ChannelRequest {
    public final int value;
    public final int type;
    public final boolean bit2Set;
    public final boolean bit1Set;
    public final boolean concurrency;

    public ChannelRequest(int value, boolean bit2Set, boolean bit1Set) {
        this.value = value;
        this.type = value;
        this.bit2Set = bit2Set;
        this.bit1Set = bit1Set;
        this.concurrency = bit2Set;
    }

    /** A strict request accepts only the channel it names. */
    public boolean isStrict() {
        return bit1Set;
    }
}
