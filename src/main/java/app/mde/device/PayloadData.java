/*
 * Pairs a request's payload with an optional extension; instances come only from the factory, so
 * the payload is never null.
 */
package app.mde.device;

/** A request's payload with its optional extension. */
public final class PayloadData {
    public final byte[] payload;
    public final byte[] extension;

    private PayloadData(byte[] payload, byte[] extension) {
        this.payload = payload;
        this.extension = extension;
    }

    public static PayloadData of(byte[] payload, byte[] extension) {
        // A null payload becomes an empty array, while the extension is kept as given and may stay
        // null.
        return new PayloadData(payload == null ? new byte[0] : payload, extension);
    }
}
