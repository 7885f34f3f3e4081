/*
 * Collects byte chunks into a fixed array of `size` slots, placing each one by an index read from
 * its first byte; `count` tracks how many slots have been filled.
 */
package app.ble;

import app.util.AppLog;

public final class Assembler {
    public final int size;
    public final byte[][] chunks;
    public int count;

    public Assembler(final int size) {
        this.size = size;
        this.chunks = new byte[size][];
    }

    public final void put(final byte[] array) {
        // the high nibble of the first byte is the chunk index
        if (array == null || array.length == 0) {
            AppLog.error("Assembler", "put", "ignore empty chunk of " + this.size);
            return;
        }
        // Example: a first byte of 0x3A gives (0x3A & 0xF0) >> 4 = 3, so n always lies in 0..15.
        final int n = (array[0] & 0xF0) >> 4;
        // The first chunk stored for an index is kept. Later chunks for the same index, and
        // indexes at or above size, are logged and dropped without changing count.
        if (n >= 0 && n < this.size && this.chunks[n] == null) {
            this.chunks[n] = array;
            ++this.count;
            return;
        }
        AppLog.error("Assembler", "put", "ignore already received " + n + " of " + this.size);
    }
}
