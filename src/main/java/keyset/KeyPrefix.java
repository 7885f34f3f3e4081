package keyset;

/**
 * Output prefixes of keyset entries.
 */
public final class KeyPrefix {
    /** Raw keys carry no prefix. */
    public static final byte[] NO_PREFIX = new byte[0];

    private KeyPrefix() {
    }
}
