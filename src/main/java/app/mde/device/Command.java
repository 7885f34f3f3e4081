/*
 * Describes a command sent to or from a named device, with its id, type and payload. Two commands
 * are the same when id, type, device name and first payload byte match; equals and the lazily
 * cached hash both use exactly these four values. The first payload byte also carries the
 * requested connection type, which getStatus and getConnectionType decode.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;

import java.util.Objects;

public final class Command {
    /**
     * Shared one-byte zero array used in place of a null or empty payload; toString spots it by
     * reference to skip the length.
     */
    public static final byte[] ZERO_PAYLOAD = new byte[1];

    public final int commandId;
    public final int commandType;
    public short flags;
    public String name;
    public final String deviceName;
    public final byte[] payload;
    public DeviceKind deviceType = DeviceKind.UNKNOWN;
    /** deviceName, payload and commandType under the names the auth and response code read. */
    public final String id;
    public final byte[] commandData;
    public final int actionCode;

    public Integer cachedHash;

    public Command(final int commandId, final int commandType, final String deviceName, byte[] payload) {
        this.deviceName = deviceName;
        this.commandId = commandId;
        this.commandType = commandType;

        // The substitution guarantees that payload[0] exists for getStatus, equals and
        // computeHash.
        if ((payload == null) || (payload.length <= 0)) {
            payload = ZERO_PAYLOAD;
        }

        this.payload = payload;
        this.id = deviceName;
        this.commandData = payload;
        this.actionCode = commandType;
    }

    /** The connection type requested in the first payload byte (same as getStatus). */
    public final ConnectionType getConnectionType() {
        return getStatus();
    }

    public final ConnectionType getStatus() {
        return ConnectionType.fromValue(payload[0]);
    }

    public final int computeHash() {
        // Computed on the first call and reused by every later hashCode.
        if (cachedHash == null) {
            cachedHash = Objects.hash(this.deviceName, this.commandId, this.commandType, this.payload[0]);
        }

        return cachedHash;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Command.class != o.getClass()) {
            return false;
        }

        final Command another = (Command) o;
        // Bytes after the first are not compared, so payloads that differ only later still make
        // equal commands.
        return this.commandId == another.commandId && this.commandType == another.commandType &&
            this.payload[0] == another.payload[0] && Objects.equals(this.deviceName, another.deviceName);
    }

    @Override
    public final int hashCode() {
        return this.computeHash();
    }

    @NonNull
    @Override
    public final String toString() {
        return PrivacyMask.maskDeviceId(deviceName) + ", cmdId=" + this.commandId + ", cmdType=" + commandType +
            (this.payload == ZERO_PAYLOAD ? "" : ", len=" + payload.length);
    }
}
