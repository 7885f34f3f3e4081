package x2;

/** An ENUMERATED; J holds its two's-complement octets. */
public final class i_2 extends u_2 {
    public final byte[] J;

    public i_2(byte[] content) {
        super(10, content);
        this.J = content;
    }
}
