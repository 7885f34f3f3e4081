/*
 * Gathers DataChunks into a fixed array indexed by chunk index and counts the distinct chunks
 * accepted, so count stays between 0 and capacity and equals capacity only when every slot is
 * filled.
 */
package app.ble;

import app.device.proto.DataChunk;
import app.util.AppLog;

public final class ChunkBucket {
    public final DataChunk[] slots;
    public final int capacity;
    public int count;

    public ChunkBucket(int size) {
        this.capacity = size;
        this.slots = new DataChunk[this.capacity];
    }

    public final void put(DataChunk chunk) {
        int index = chunk.getChunkIndex();
        int capacity = this.capacity;
        // Out-of-range indexes and repeats are rejected. With capacity 3, putting index 1 twice
        // leaves count at 1, and index 3 is only logged.
        if (index >= 0 && index < capacity && this.slots[index] == null) {
            this.slots[index] = chunk;
            this.count += 1;
        } else {
            AppLog.error("Bucket", "put", "ignore already received " + index + " of " + capacity);
        }
    }
}
