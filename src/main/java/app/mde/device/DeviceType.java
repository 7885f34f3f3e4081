package app.mde.device;

public enum DeviceType {
    NOT_SET(-1), UNKNOWN_DEVICE(0), MY_DEVICE(1), BUDDY_DEVICE(2), CONTACT_DEVICE(3), FAMILY_DEVICE(4);

    public final int value;
    /** The value under the name the auth header writes. */
    public final int code;

    DeviceType(int value) {
        this.value = value;
        this.code = value;
    }

    /**
     * Codes outside -1 to 4, and 0 itself, map to UNKNOWN_DEVICE.
     */
    public static DeviceType fromValue(int value) {
        return switch (value) {
            case -1 -> NOT_SET;
            case 1 -> MY_DEVICE;
            case 2 -> BUDDY_DEVICE;
            case 3 -> CONTACT_DEVICE;
            case 4 -> FAMILY_DEVICE;
            default -> UNKNOWN_DEVICE;
        };
    }

    /**
     * MY_DEVICE and CONTACT_DEVICE are not trusted; only buddy and family devices are.
     */
    /** Only the user's own devices stay listed after they were last seen. */
    public boolean isPersistent() {
        return this == MY_DEVICE;
    }

    public boolean isTrusted() {
        return switch (this) {
            case BUDDY_DEVICE, FAMILY_DEVICE -> true;
            default -> false;
        };
    }
}
