package app.capability;

/** Builds the capability byte of an advertised request: bit 0 discoverable, bit 1 restricted, bits 4-7 mode. */
public final class CapabilityBuilder {
    public boolean discoverable;
    public boolean restricted;
    public int mode;

    public byte build() {
        int value = (discoverable ? 1 : 0) | (restricted ? 2 : 0) | ((mode & 0x0f) << 4);
        return (byte) value;
    }
}
