/*
 * Describes a discovered device by MAC address, raw address bytes, model and UUID, plus an
 * external flag. create checks its input, returning the shared EMPTY instance on a null MAC or
 * byte array, maps the device type text to a category and sets external for notebooks or an
 * all-zero address. Equality and hashing use the MAC address only, and isValid tells a real detail
 * from EMPTY.
 */
package app.mde.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device4.PrivacyMask;
import app.util.AppLog;
import app.util.StringUtil;

public final class DeviceDetail {
    public static final DeviceDetail EMPTY = new DeviceDetail( "", new byte[0], false, "", "");

    public final String macAddress;
    public final int macHash;
    public byte[] addressBytes;
    public boolean external;
    public final String model;
    public final String uuid;
    public byte[] extraBytes;

    public DeviceDetail(@NonNull final String macAddress, @Nullable final byte[] addressBytes, final boolean external,
                 final String model, final String uuid) {
        this.macAddress = macAddress;
        // Colons are stripped first so the MAC is parsed as one hex number.
        macHash = StringUtil.hexToInt(macAddress.replace(":", ""));
        this.addressBytes = addressBytes;
        this.external = external;
        this.model = model;
        this.uuid = uuid;
    }

    public static @NonNull DeviceDetail create(final String deviceType, final String macAddress, final byte[] addressBytes,
                                        final String model, final String uuid) {
        if (macAddress == null || addressBytes == null) {
            AppLog.error("MdeDeviceDetail", "create",
                "invalid (" + StringUtil.toHexUpTo(addressBytes, 8) + ") " + deviceType + ", " +
                PrivacyMask.maskAdId(macAddress) + ", " + PrivacyMask.maskText(uuid) + ", " + PrivacyMask.maskText(model));
            return EMPTY;
        }

        String type = deviceType;
        // A missing type counts as "phone", which maps to MOBILE.
        if (type == null) {
            type = "phone";
        }

        // Type text with no case here stays UNKNOWN; only the NOTEBOOK outcome changes the result
        // built below.
        DeviceKind category = DeviceKind.UNKNOWN;
        switch (type) {
            case "WaterPurifier":
            case "Air Conditioner(System)":
            case "Washer":
            case "Dryer":
            case "Refrigerator(Family Hub)":
            case "Cooktop":
            case "Refrigerator(AI Home)":
            case "Oven":
            case "Floor a/c":
            case "Air Conditioner(Floor)":
            case "Range":
            case "Refrigerator":
            case "Room a/c":
            case "Vacuum Cleaner(Robot)":
            case "Robot Vacuum":
            case "System a/c":
                category = DeviceKind.DA;
                break;
            case "TV":
            case "Projector":
            case "Monitor":
                category = DeviceKind.VD;
                break;
            case "phone":
                category = DeviceKind.MOBILE;
                break;
            case "tablet":
                category = DeviceKind.TABLET;
                break;
            case "vst":
                category = DeviceKind.XR;
                break;
            case "pc":
                category = DeviceKind.NOTEBOOK;
                break;
            case "watch":
                category = DeviceKind.WATCH;
                break;
        }

        boolean isExt = false;
        // Notebooks are always external; other devices are external only when every address byte
        // is zero. An empty array has no nonzero byte, so it also counts as external.
        if (category != DeviceKind.NOTEBOOK) {
            boolean allZeros = true;
            for (byte b : addressBytes) {
                if (b != 0) {
                    allZeros = false;
                    break;
                }
            }
            if (allZeros) {
                isExt = true;
            }
        } else {
            isExt = true;
        }

        // Null model and UUID become empty strings, so toString never prints null for them.
        String safeModel = (model != null) ? model : "";
        String safeUuid = (uuid != null) ? uuid : "";

        return new DeviceDetail(macAddress, addressBytes, isExt, safeModel, safeUuid);
    }

    public final boolean isValid() {
        // Compares by reference: only the EMPTY instance itself is invalid, even if another detail
        // holds the same empty values.
        return EMPTY != this;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DeviceDetail.class != o.getClass()) {
            return false;
        }
        final DeviceDetail other = (DeviceDetail)o;
        // Two details with the same MAC are equal even if their bytes, model or UUID differ.
        return macAddress.equals(other.macAddress);
    }

    @Override
    public final int hashCode() {
        return macAddress.hashCode();
    }

    @NonNull
    @Override
    public final String toString() {
        return "Detail{@" + StringUtil.toHexUpTo(addressBytes, 3) + (external ? "(EXT)" : "") + ",(" + model + "), " + uuid + "}";
    }
}
