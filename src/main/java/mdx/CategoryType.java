package mdx;

/** Relation of a device to the user as sent to clients; value is the parcel code. */
public enum CategoryType {
    UNKNOWN(0), MY_DEVICE(1), BUDDY(2), CONTACT(3), FAMILY(4);

    public final int value;

    CategoryType(int value) {
        this.value = value;
    }
}
