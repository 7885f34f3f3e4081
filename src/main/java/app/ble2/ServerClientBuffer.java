package app.ble2;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The response parts waiting for one GATT client to read them, oldest first. */
public final class ServerClientBuffer {
    public final ConcurrentLinkedQueue<byte[]> parts = new ConcurrentLinkedQueue<>();

    public static void enqueue(ServerClientBuffer buffer, List parts) {
        for (Object part : parts) {
            buffer.parts.add((byte[]) part);
        }
    }

    /** The next part, or null when none is waiting. */
    public final byte[] poll() {
        return this.parts.poll();
    }
}
