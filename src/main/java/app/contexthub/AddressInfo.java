package app.contexthub;

/** The Bluetooth address a response packet advertises, if any. */
public final class AddressInfo {
    public static final AddressInfo NONE = new AddressInfo(null);

    public final byte[] value;

    public AddressInfo(byte[] value) {
        this.value = value;
    }

    public boolean hasAddress() {
        return value != null && value.length > 0;
    }

    public byte[] address() {
        return value;
    }
}
