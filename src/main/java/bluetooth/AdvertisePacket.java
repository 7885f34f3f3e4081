package bluetooth;

/** A built advertisement: the advertiser's payload key and the interval it is sent at (ms). */
public final class AdvertisePacket {
    public final CommandKey key;
    public int interval;

    public AdvertisePacket(CommandKey key, int interval) {
        this.key = key;
        this.interval = interval;
    }

    @Override
    public String toString() {
        return this.key + " @" + this.interval + "ms";
    }
}
