package app.role;

import java.util.zip.CRC32;

/** Checksum of a device id and page index, carried in response packets. */
public final class Checksum {
    private Checksum() {
    }

    public static int compute(byte[] deviceId, int index) {
        CRC32 crc = new CRC32();
        if (deviceId != null) {
            crc.update(deviceId);
        }
        crc.update(index);
        return (int) crc.getValue();
    }
}
