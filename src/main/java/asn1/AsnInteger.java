/*
 * Holds an ASN.1 INTEGER as a BigInteger and writes it under universal tag 2.
 */
package asn1;

import app.ber.BerTaggedBase;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An ASN.1 INTEGER.
 */
public class AsnInteger extends BerTaggedBase {
    public final BigInteger value;

    public AsnInteger(long value) {
        this.value = BigInteger.valueOf(value);
    }

    public AsnInteger(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public int intValueExact() {
        return value.intValueExact();
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        // toByteArray gives the minimal two's-complement bytes, e.g. 128 becomes 00 80 and -1
        // becomes FF.
        out.writeTagged(withTag, 2, value.toByteArray());
    }
}
