package torrevo;

/** What a key puts in front of its ciphertexts: TINK and LEGACY/CRUNCHY a 5-byte prefix, RAW none. */
public enum OutputPrefixType {
    UNKNOWN_PREFIX(0),
    TINK(1),
    LEGACY(2),
    RAW(3),
    CRUNCHY(4),
    UNRECOGNIZED(-1);

    public final int number;

    OutputPrefixType(int number) {
        this.number = number;
    }

    public static OutputPrefixType forNumber(int number) {
        for (OutputPrefixType value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
