package config;

/**
 * Where a device name was read from or is written to: each carrier has its own byte limit and
 * framing. Order matters: DecodedText.differsFrom treats a later constant as the fuller name.
 * nullTerminated: the text ends at the first zero byte; lineTerminated: a trailing '\n' marks a
 * name cut at the limit; padded: the field always has maxLength bytes.
 */
public enum ResponseType {
    NOT_SET(0, false, false, false),
    LEGACY_RESPONSE(8, true, true, true),
    GATT_PRESENCE(20, true, false, false),
    EXTENDED_RESPONSE(64, false, true, false),
    CONTINUITY(64, false, false, false);

    public final int maxLength;
    /** The same limit, as the name encoder reads it. */
    public final int length;
    public final boolean nullTerminated;
    public final boolean lineTerminated;
    public final boolean padded;

    ResponseType(int maxLength, boolean nullTerminated, boolean lineTerminated, boolean padded) {
        this.maxLength = maxLength;
        this.length = maxLength;
        this.nullTerminated = nullTerminated;
        this.lineTerminated = lineTerminated;
        this.padded = padded;
    }
}
