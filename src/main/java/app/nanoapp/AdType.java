/*
 * Maps BLE advertising types to the numbers written into nano app messages; forNumber returns
 * null, never UNRECOGNIZED, for an unmatched number such as 7, and a() throws for UNRECOGNIZED
 * instead of exposing its -1.
 */
package app.nanoapp;

/** CHRE BLE advertising data types a filter matches. */
public enum AdType implements com.google.protobuf.H_2 {
    CHRE_BLE_AD_TYPE_SERVICE_DATA_NONE(0),
    UNRECOGNIZED(-1);

    public final int number;

    AdType(int number) {
        this.number = number;
    }

    public static AdType forNumber(int number) {
        for (AdType value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return null;
    }

    @Override
    public final int a() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return this.number;
    }
}
