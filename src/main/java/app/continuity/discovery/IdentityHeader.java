package app.continuity.discovery;

/** Header byte of an identity record: bit 0 my device, bit 1 family, bit 2 contact. */
public final class IdentityHeader {
    public final byte flags;

    public IdentityHeader(byte flags) {
        this.flags = flags;
    }
}
