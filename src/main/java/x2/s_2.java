package x2;

/** An OCTET STRING; J holds its octets. */
public abstract class s_2 extends u_2 {
    public final byte[] J;

    protected s_2(byte[] octets) {
        super(4, octets);
        this.J = octets;
    }
}
