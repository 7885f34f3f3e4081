package bluetooth;

import android.bluetooth.le.ScanFilter;

import app.tlv.TlvEncoder;

/**
 * Scan filters on the manufacturer data (company 117): byte 0 is the packet-info byte, byte 1
 * the service id (as app.tlv.TlvEncoder reads them); a key sits where a request carries its account id. ScanFilterSet depends on this order:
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
     * A filter for this kind; key, when given, must match the request's account-id bytes (its last four).
     */
    public ScanFilter createFilter(byte[] key) {
        int keyLength = key == null ? 0 : Math.min(key.length, 4);
        // the request's account id: 12..15 in the simple request, 14..17 in the full one
        int at = (info & 0x10) != 0 ? TlvEncoder.SIMPLE_ACCOUNT_ID.offset : TlvEncoder.ADV_ACCOUNT_ID_UPPER.offset;
        byte[] data = new byte[at + keyLength];
        byte[] mask = new byte[data.length];
        if (this != LEGACY) {
            data[1] = (byte) serviceId;
            mask[1] = (byte) 0xff;
        }
        data[0] = (byte) info;
        mask[0] = (byte) infoMask;
        for (int i = 0; i < keyLength; i++) {
            data[at + i] = key[key.length - keyLength + i];
            mask[at + i] = (byte) 0xff;
        }
        return new ScanFilter.Builder().setManufacturerData(COMPANY_ID, data, mask).build();
    }
}
