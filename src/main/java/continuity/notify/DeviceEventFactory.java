/*
 * Static factories that turn a device object into the found or lost ConnectionListener event by
 * handing it to ConnectionListener's own factories.
 */
package continuity.notify;

import app.listener.ConnectionListener;

/** Discovery events about continuity devices. */
public final class DeviceEventFactory {
    private DeviceEventFactory() {
    }

    public static ConnectionListener added(Object device) {
        return ConnectionListener.found(device);
    }

    public static ConnectionListener removed(Object device) {
        return ConnectionListener.lost(device);
    }
}
