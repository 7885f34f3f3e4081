package app.capability;

/** Transports a device supports; value is the parcel code and bit is its capability bit. */
public enum DeviceCapability {
    UNKNOWN(0, 0),
    P2P(1, 0x01),
    AWARE(2, 0x02),
    LAN(3, 0x04),
    AUTH_COC(4, 0x08);

    public final int value;
    public final int bit;

    DeviceCapability(int value, int bit) {
        this.value = value;
        this.bit = bit;
    }

    public boolean isSet(int capabilities) {
        return bit != 0 && (capabilities & bit) != 0;
    }
}
