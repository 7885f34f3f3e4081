package protocol;

/** The advertised capability byte: one bit a flag, bit 0 first in field order. */
public final class CapabilityFlags {
    public boolean featureActive;
    public boolean awareService;
    public boolean hasCount;
    public boolean largeDisplay;
    public boolean secureMode;
    public boolean advertise;

    public byte toByte() {
        int bits = 0;
        boolean[] flags = {featureActive, awareService, hasCount, largeDisplay, secureMode, advertise};
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                bits |= 1 << i;
            }
        }
        return (byte) bits;
    }
}
