/*
 * Names single feature bits of a device's or request's flags int; isSet and its three aliases each
 * test whether that one bit is on.
 */
package app.flags;

/** Feature bits of a discovered device and of a connection request. */
public enum DeviceFlags {
    PRE_TRANSFER(0x01),
    PRE_VIEW(0x02),
    PRIVACY_TRANSFER(0x08),
    SCREEN_OFF(0x40),
    CONTACT_ONLY(0x80);

    public final int bit;

    DeviceFlags(int bit) {
        this.bit = bit;
    }

    public boolean isSet(int flags) {
        // For flags 0x41, SCREEN_OFF and PRE_TRANSFER test true and PRE_VIEW false.
        return (flags & bit) != 0;
    }

    public boolean matches(int flags) {
        return isSet(flags);
    }

    public boolean contains(int flags) {
        return isSet(flags);
    }

    public boolean hasFlag(int flags) {
        return isSet(flags);
    }
}
