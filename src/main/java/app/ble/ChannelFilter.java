/*
 * A Predicate with two uses, chosen by kind, where value is a time reference passed to expiry
 * checks. Kind 0 tests map entries of a SocketChannelServer's clients: it reports expired clients
 * and closes each one as it tests it. Any other kind tests DeviceIdentity objects against the
 * visibility level held by a LocalDeviceRepository.
 */
package app.ble;

import app.channel.ActionCallback;
import app.config.AppConfig;
import app.device2.LocalDeviceRepository;
import app.mde.device.DeviceIdentity;
import app.mde.device.VisibilityLevel;
import app.util.AppLog;

import java.util.Map;
import java.util.function.Predicate;

public final class ChannelFilter implements Predicate {
    public final Object target;

    public final int kind;
    public final long value;

    public ChannelFilter(int kind, long value, Object ref) {
        this.kind = kind;
        this.target = ref;
        this.value = value;
    }

    @Override
    public final boolean test(Object o) {
        // Kind 0 needs a SocketChannelServer target and Map.Entry input. Any other kind needs a
        // LocalDeviceRepository target and DeviceIdentity input, or the casts throw.
        switch (this.kind) {
            case 0 -> {
                SocketChannelServer clients = (SocketChannelServer) this.target;
                ActionCallback client = (ActionCallback) ((Map.Entry<?, ?>) o).getValue();
                // Compares the reference time with the client's lastUsed under the
                // EXPIRY_CLIENT_SOCKET rule.
                boolean isExpired = AppConfig.EXPIRY_CLIENT_SOCKET.isExpired(this.value, client.lastUsed);
                if (isExpired) {
                    AppLog.info(clients.tag, "closeExpiredClients", "closed " + client);
                    // Closing happens inside test, so a removeIf with this predicate both closes
                    // and removes each expired client.
                    client.close();
                }
                return isExpired;
            }
            default -> {
                LocalDeviceRepository repository = (LocalDeviceRepository) this.target;
                DeviceIdentity device = (DeviceIdentity) o;
                // The repository's retryDisposable is read as a VisibilityLevel, and its ordinal
                // picks the rule; ordinal 0 and any ordinal above 3 match nothing.
                return switch (((VisibilityLevel) repository.retryDisposable).ordinal()) {
                    case 1 -> {
                        // Ordinal 1: a device not yet expired matches if stale, and an expired one
                        // matches only if its type is persistent.
                        yield !AppConfig.EXPIRY_DEVICE.isExpired(this.value, device.lastSeen)
                                ? device.isStale()
                                : device.type.isPersistent();
                    }
                    case 2 -> {
                        // Ordinal 2: a device not yet expired matches if stale, and an expired one
                        // matches when its type ordinal is 2 to 5.
                        yield !AppConfig.EXPIRY_DEVICE.isExpired(this.value, device.lastSeen)
                                ? device.isStale() : (
                                switch (device.type.ordinal()) {
                                    case 2, 3, 4, 5 -> true;
                                    default -> false;
                                }
                        );
                    }
                    case 3 -> {
                        // Ordinal 3 ignores expiry and matches on staleness alone.
                        yield device.isStale();
                    }
                    default -> false;
                };
            }
        }
    }
}
