/*
 * Wraps a private copy of a byte array so it can key hash and sorted maps by content; later edits
 * to the caller's array do not move the key.
 */
package crypto;

import java.util.Arrays;

/**
 * A map key comparing byte prefixes by content.
 */
public final class PrefixKey implements Comparable<PrefixKey> {
    public final byte[] prefix;

    public PrefixKey(byte[] prefix) {
        this.prefix = prefix.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrefixKey && Arrays.equals(prefix, ((PrefixKey) other).prefix);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(prefix);
    }

    @Override
    public int compareTo(PrefixKey other) {
        int n = Math.min(prefix.length, other.prefix.length);
        for (int i = 0; i < n; i++) {
            // Bytes compare unsigned, so 0x80 sorts after 0x7f. When one array is a prefix of the
            // other, the shorter one sorts first.
            int c = (prefix[i] & 0xff) - (other.prefix[i] & 0xff);
            if (c != 0) {
                return c;
            }
        }
        return prefix.length - other.prefix.length;
    }
}
