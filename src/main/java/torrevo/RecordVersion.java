/*
 * Maps key material numbers to constants: forNumber scans values() for a matching number while
 * skipping UNRECOGNIZED, so any number other than 0 to 4, including -1, returns UNRECOGNIZED.
 */
package torrevo;

/** The kind of key material a KeyData holds. */
public enum RecordVersion {
    UNKNOWN_KEYMATERIAL(0),
    SYMMETRIC(1),
    ASYMMETRIC_PRIVATE(2),
    ASYMMETRIC_PUBLIC(3),
    REMOTE(4),
    UNRECOGNIZED(-1);

    public final int number;

    RecordVersion(int number) {
        this.number = number;
    }

    public static RecordVersion forNumber(int number) {
        for (RecordVersion value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
