/*
 * Pairs each device kind with a numeric code and a text label; NOTEBOOK and DESKTOP share the
 * label "pc".
 */
package app.mde.device;

public enum DeviceKind {
    UNKNOWN(0, ""), MOBILE(1, "phone"), TABLET(2, "tablet"), NOTEBOOK(3, "pc")
    , DESKTOP(4, "pc"), XR(5, "vst"), WATCH(6, "watch"), DA(7, "Refrigerator"), VD(8, "TV");
    public final int code;
    public final String label;

    DeviceKind(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
