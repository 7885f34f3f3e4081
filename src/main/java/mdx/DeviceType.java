package mdx;

/** Kind of device as sent to clients; value is the parcel code. */
public enum DeviceType {
    UNKNOWN(0), MOBILE(1), TABLET(2), NOTEBOOK(3), DESKTOP(4), XR(5), WATCH(6), DA(7), VD(8);

    public final int value;

    DeviceType(int value) {
        this.value = value;
    }
}
