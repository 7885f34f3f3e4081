package mdx;

/** Authentication state of a device as sent to clients; value is the parcel code. */
public enum AuthState {
    NONE(0), IN_PROCESS(1), SUCCESS(2), FAILED(3);

    public final int value;

    AuthState(int value) {
        this.value = value;
    }
}
