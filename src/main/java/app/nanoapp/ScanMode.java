/*
 * Maps scan-mode numbers to constants and back; forNumber skips UNRECOGNIZED, so -1 or any number
 * without a constant yields null.
 */
package app.nanoapp;

/** CHRE BLE scan modes. */
public enum ScanMode implements com.google.protobuf.H_2 {
    CHRE_BLE_SCAN_MODE_UNSPECIFIED(0),
    UNRECOGNIZED(-1);

    public final int number;

    ScanMode(int number) {
        this.number = number;
    }

    public static ScanMode forNumber(int number) {
        for (ScanMode value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return null;
    }

    @Override
    public final int a() {
        // UNRECOGNIZED has no real number, so asking for one fails.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return this.number;
    }
}
