package app.role;

/** The flags byte of an identity or response packet: bit 7 active, the low bits the role. */
public final class FlagsBuilder {
    public boolean active;
    public int role;

    public byte build() {
        return (byte) ((this.active ? 0x80 : 0) | (this.role & 0x0f));
    }
}
