package x2;

/** An OCTET STRING as DER encodes it (primitive form). */
public final class Y_2 extends s_2 {
    public Y_2(byte[] octets) {
        super(octets);
    }
}
