/*
 * Holds what is known about one discovered device: its hex name, up to three key byte arrays and a
 * DeviceId version. create first runs key C through a BlockBuilder, unmasking it with the name's
 * trailing bytes and the year, and then calls the constructor. The constructor nulls keys that are
 * entirely zero and folds the keys that remain into fingerprint. The remaining public fields are
 * mutable state for callers to update after construction.
 */
package app.mde.device;

import java.util.Arrays;

import app.device4.PrivacyMask;
import app.util.StringUtil;
import blocks.BlockBuilder;

public final class DeviceRecord {
    /**
     * With no keys set, EMPTY's fingerprint is just DeviceId.EMPTY's bytesHash.
     */
    public static final DeviceRecord EMPTY = new DeviceRecord("", null, null, null, DeviceId.EMPTY);
    public final String name;
    public final int nameHash;
    public final byte[] keyA;
    public final byte[] keyB;
    public final byte[] keyC;
    public final DeviceId version;
    /**
     * Equal versions and equal present keys always give equal fingerprints.
     */
    public final int fingerprint;
    public boolean visible;

    public boolean trusted;

    public int retries;

    public boolean locked;
    /** Relation bits found while resolving; bit 0 marks a buddy. */
    public int flags;
    /** Which lookups matched this record: 1 my device, 2 family device, 4 contact. */
    public int resolutionMask;
    public DeviceRecord(String name, byte[] keyA, byte[] keyB, byte[] keyC, DeviceId version) {
        this.name = name;
        this.nameHash = StringUtil.hexToInt(name);

        // All-zero keys count as absent.
        byte[] keyA_1 = keyA;
        if (keyA_1 != null
                && keyA_1.length == 5
                && keyA_1[0] == 0
                && keyA_1[1] == 0
                && keyA_1[2] == 0
                && keyA_1[3] == 0
                && keyA_1[4] == 0) {
            keyA_1 = null;
        }
        this.keyA = keyA_1;

        byte[] keyB_1 = keyB;
        if (keyB_1 != null
                && keyB_1.length == 2
                && keyB_1[0] == 0
                && keyB_1[1] == 0) {
            keyB_1 = null;
        }
        this.keyB = keyB_1;

        byte[] keyC_1 = keyC;
        if (keyC_1 != null
                && keyC_1.length == 3
                && keyC_1[0] == 0
                && keyC_1[1] == 0
                && keyC_1[2] == 0) {
            keyC_1 = null;
        }
        this.keyC = keyC_1;

        this.version = version;

        // The hash starts from the version, and each present key is then folded in with the 31 * h
        // + hash step in A, B, C order. An absent key is skipped rather than adding zero, so it
        // leaves h unchanged.
        int h = version.bytesHash;
        if (keyA_1 != null) {
            h = 31 * h + Arrays.hashCode(keyA_1);
        }
        if (keyB_1 != null) {
            h = 31 * h + Arrays.hashCode(keyB_1);
        }
        if (keyC_1 != null) {
            h = 31 * h + Arrays.hashCode(keyC_1);
        }
        this.fingerprint = h;
    }

    /**
     * The year decides how key C is handled: year 0 keeps keyC as given, and any other year
     * unmasks it. visible is then true only if a keyA argument was given and the builder reports
     * valid.
     */
    public static DeviceRecord create(String name, byte[] keyA, byte[] keyB, byte[] keyC, DeviceId version, int deviceYear, boolean trusted) {
        byte[] copyC;
        boolean noLeak;
        if (keyC != null) {
            BlockBuilder deviceId = new BlockBuilder(deviceYear);
            // If key C is shorter than 3 bytes, the block keeps whatever the builder was
            // constructed with.
            if (keyC.length >= 3) {
                if (deviceYear == 0) {
                    deviceId.block = keyC;
                } else {
                    // Unmask key C with the trailing bytes of the name and the low bits of the year.
                    byte[] nameBytes = StringUtil.hexToBytes(name);
                    int l = nameBytes.length;
                    // Four trailing name bytes are read, so a shorter name also leaves the block
                    // as the builder set it.
                    if (l >= 4) {
                        // Because & binds tighter than ^, each output byte is the key byte XOR one
                        // name byte two to four places from the end, XOR the last name byte, XOR
                        // y. For example, year 100 gives y = 100 & 0x3f = 36.
                        byte y = (byte) (deviceYear & 0x3f);
                        byte a0 = (byte) ((keyC[0] ^ nameBytes[l - 2]) ^ nameBytes[l - 1] ^ y & 0xff);
                        byte a1 = (byte) ((keyC[1] ^ nameBytes[l - 3]) ^ nameBytes[l - 1] ^ y & 0xff);
                        byte a2 = (byte) ((keyC[2] ^ nameBytes[l - 4]) ^ nameBytes[l - 1] ^ y & 0xff);
                        deviceId.block = new byte[]{a0, a1, a2};
                    }
                }
            }
            copyC = deviceId.block;
            // noLeak copies the builder's valid flag, whichever block ends up stored.
            noLeak = deviceId.valid;
        } else {
            // With no key C there is nothing to validate, so keyA alone decides visibility.
            noLeak = true;
            copyC = null;
        }

        DeviceRecord item = new DeviceRecord(name, keyA, keyB, copyC, version);
        item.visible = keyA != null && noLeak;
        item.trusted = trusted;
        return item;
    }

    @Override
    public String toString() {
        // The name is masked, while the fingerprint is printed in full.
        return PrivacyMask.maskDeviceId(name) + ", h=" + fingerprint;
    }
}
