package bluetooth;

import android.bluetooth.le.ScanFilter;

/**
 * Scan filters on the manufacturer data (company 117): byte 0 is the packet-info byte, byte 1
 * the service id (as app.tlv.TlvEncoder reads them), bytes 3 to 6 the low device-id bytes. ScanFilterSet depends on this order:
 * 6 and 7 take a device-id filter, 8 and 9 a name filter.
 */
public enum FilterKind {
    LEGACY(1, 0, 0, false),
    REQUEST(1, 0x01, 0x01, false),
    COMMAND(1, 0x02, 0x02, false),
    EXTENDED_REQUEST(1, 0x01, 0x01, true),
    EXTENDED_COMMAND(1, 0x02, 0x02, true),
    SIMPLE_REQUEST(1, 0x11, 0x11, false),
    MY_REQUEST(1, 0x01, 0x11, false),
    MY_SIMPLE_REQUEST(1, 0x11, 0x11, false),
    FAMILY_REQUEST(1, 0x01, 0x11, false),
    FAMILY_SIMPLE_REQUEST(1, 0x11, 0x11, false);

    public static final int COMPANY_ID = 117;

    public final int serviceId;
    public final int info;
    public final int infoMask;
    public final boolean extended;

    FilterKind(int serviceId, int info, int infoMask, boolean extended) {
        this.serviceId = serviceId;
        this.info = info;
        this.infoMask = infoMask;
        this.extended = extended;
    }

    /**
     * A filter for this kind; key, when given, must match the device-id bytes (up to four).
     */
    public ScanFilter createFilter(byte[] key) {
        int keyLength = key == null ? 0 : Math.min(key.length, 4);
        byte[] data = new byte[3 + keyLength];
        byte[] mask = new byte[data.length];
        if (this != LEGACY) {
            data[1] = (byte) serviceId;
            mask[1] = (byte) 0xff;
        }
        data[0] = (byte) info;
        mask[0] = (byte) infoMask;
        for (int i = 0; i < keyLength; i++) {
            data[3 + i] = key[key.length - keyLength + i];
            mask[3 + i] = (byte) 0xff;
        }
        return new ScanFilter.Builder().setManufacturerData(COMPANY_ID, data, mask).build();
    }
}
