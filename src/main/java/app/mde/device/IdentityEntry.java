package app.mde.device;

import java.util.Arrays;
import java.util.List;

import app.util.StringUtil;

/**
 * One slot of identity response data: three bytes per addressed device, the last two bytes of its
 * address and a flags byte (relation type in the low three bits, 0x10 token, 0x20 waiting).
 */
public class IdentityEntry {
    public static final IdentityEntry EMPTY = new IdentityEntry(new byte[0]);

    public final byte[] data;
    public final boolean present;

    public IdentityEntry(byte[] data) {
        this.data = data;
        this.present = data.length != 0;
    }

    /**
     * The primary slot addresses every identified device; the other slot only those waiting for a
     * connection.
     */
    public static IdentityEntry of(List devices, boolean primary) {
        byte[] out = new byte[devices.size() * 3];
        int n = 0;
        for (Object o : devices) {
            DeviceIdentity device = (DeviceIdentity) o;
            byte[] address = StringUtil.hexToBytes(device.record.name);
            if (!device.isIdentified() || address.length < 2 || (!primary && !device.waiting)) {
                continue;
            }
            out[n] = address[address.length - 2];
            out[n + 1] = address[address.length - 1];
            out[n + 2] = (byte) ((device.type.value & 7) | (device.token ? 0x10 : 0) | (device.waiting ? 0x20 : 0));
            n += 3;
        }
        return n == 0 ? EMPTY : new IdentityEntry(Arrays.copyOf(out, n));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdentityEntry && Arrays.equals(data, ((IdentityEntry) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return StringUtil.toHex(data);
    }
}
