/*
 * Maps service-type numbers to constants and back: forNumber(1) gives SERVICE_TYPE_QUICK_SHARE,
 * while -1 or an unlisted number such as 2 gives null, because the search skips UNRECOGNIZED.
 */
package app.nanoapp;

/** The service a context-hub nano app command or event is about. */
public enum ServiceType implements com.google.protobuf.H_2 {
    SERVICE_TYPE_NOT_SET(0),
    SERVICE_TYPE_QUICK_SHARE(1),
    UNRECOGNIZED(-1);

    public final int number;

    ServiceType(int number) {
        this.number = number;
    }

    public static ServiceType forNumber(int number) {
        for (ServiceType value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return null;
    }

    @Override
    public final int a() {
        // Only UNRECOGNIZED fails here; every other constant returns its number.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return this.number;
    }
}
