package listen;

import java.util.Arrays;

/** A byte-array key compared by content, for maps keyed by raw ids. */
public final class ConnectionListenHelper {
    public final byte[] key;

    public ConnectionListenHelper(byte[] key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectionListenHelper && Arrays.equals(key, ((ConnectionListenHelper) other).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
