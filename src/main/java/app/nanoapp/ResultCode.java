package app.nanoapp;

/** Result of a nano app request, as its response's field 1 carries it. */
public enum ResultCode {
    RESULT_OK, RESULT_ERROR, RESULT_INVALID, RESULT_UNKNOWN;

    public static ResultCode of(long value) {
        return value >= 0 && value < RESULT_UNKNOWN.ordinal() ? values()[(int) value] : RESULT_UNKNOWN;
    }
}
