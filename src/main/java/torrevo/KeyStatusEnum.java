/*
 * Maps key status numbers to constants: forNumber scans values() for a matching number but skips
 * UNRECOGNIZED, so any number other than 0 to 3, including -1, yields UNRECOGNIZED.
 */
package torrevo;

/** The status of a key in a keyset. */
public enum KeyStatusEnum {
    UNKNOWN_STATUS(0),
    ENABLED(1),
    DISABLED(2),
    DESTROYED(3),
    UNRECOGNIZED(-1);

    public final int number;

    KeyStatusEnum(int number) {
        this.number = number;
    }

    public static KeyStatusEnum forNumber(int number) {
        for (KeyStatusEnum value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
