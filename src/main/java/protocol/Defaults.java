package protocol;

/** Fallback values of the advertised fields. */
public final class Defaults {
    /** The 3-byte seed sent when the hash or the device id is too short to mix. */
    public static final byte[] HASH = new byte[3];

    private Defaults() {
    }
}
