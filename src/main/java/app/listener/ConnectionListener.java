package app.listener;

/**
 * A discovery event about one device: kind 1 found (added), 2 lost (removed), 3 removed as a
 * duplicate and reported, 4 all devices gone. The payload is the device in whatever form the
 * emitting layer keeps it (scan result, NSD service, device, peer).
 */
public final class ConnectionListener {
    public static final int FOUND = 1;
    public static final int LOST = 2;
    public static final int REMOVED = 3;
    public static final int ALL_LOST = 4;

    public final int kind;
    public final Object payload;

    public ConnectionListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public static ConnectionListener found(Object payload) {
        return new ConnectionListener(FOUND, payload);
    }

    public static ConnectionListener lost(Object payload) {
        return new ConnectionListener(LOST, payload);
    }

    @Override
    public String toString() {
        return "DeviceEvent[" + kind + ", " + payload + "]";
    }
}
