/*
 * Applies a connection's flag bits and NO_SAK status to a resolved device identity, then stores
 * the identity as pending in the repository; unresolved identities are ignored.
 */
package app.device2;

import java.util.concurrent.ConcurrentHashMap;

import app.functional.ObjectConsumer;
import app.mde.device.DeviceRecord;
import app.mde.device.PairingStatus;
import app.mde.device.PropertyContainer;
import app.session.AppSessionManager;
import app.util.StringUtil;

public final class DeviceStateUpdater implements ObjectConsumer {
    public final byte flags;
    public final LocalDeviceRepository repository;
    public final app.mde.device.DeviceRecord connection;
    public final long timeout;

    public DeviceStateUpdater(final LocalDeviceRepository repository, final byte flags, final DeviceRecord connection, final long timeout) {
        this.repository = repository;
        this.flags = flags;
        this.connection = connection;
        this.timeout = timeout;
    }

    @Override
    public final void accept(final Object obj) {
        final app.mde.device.DeviceIdentity device = (app.mde.device.DeviceIdentity)obj;
        final LocalDeviceRepository deviceIdentityRepository = this.repository;
        deviceIdentityRepository.getClass();
        if (device.isResolved()) {
            final byte flags = this.flags;
            // Bit 32 sets waiting, bit 16 sets token and bit 1 sets flagged; for example, flags
            // 0x31 sets all three, while 0x20 sets only waiting.
            if ((flags & 32) != 0x0) {
                device.waiting = true;
            }
            if ((flags & 16) != 0x0) {
                device.token = true;
            }
            if ((flags & 1) != 0x0) {
                device.flagged = true;
            }

            final AppSessionManager propertyStore = (AppSessionManager) deviceIdentityRepository.context;
            final String name = this.connection.name;
            final PairingStatus status = PairingStatus.NO_SAK;
            // The property container is found by the connection name parsed from hex; a missing
            // container leaves noSak unset.
            final PropertyContainer container = (PropertyContainer) ((ConcurrentHashMap) propertyStore.fourth).get(StringUtil.hexToInt(name));
            final long timeout = this.timeout;
            // The same timeout value serves as the instant for the NO_SAK check and as the time
            // given to putPendingDevice.
            if (container == null ? false : container.isValidAt(status, timeout)) {
                device.noSak = true;
            }

            deviceIdentityRepository.putPendingDevice(device, timeout);
        }
    }
}
