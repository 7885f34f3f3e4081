/*
 * Provides the ASN.1 NULL value, written under universal tag 5 with empty contents.
 */
package asn1;

import app.ber.BerTaggedBase;

import java.io.IOException;

/**
 * The ASN.1 NULL value.
 */
public final class AsnNull extends BerTaggedBase {
    /**
     * The private constructor allows no other instance.
     */
    public static final AsnNull INSTANCE = new AsnNull();

    private AsnNull() {
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        out.writeTagged(withTag, 5, new byte[0]);
    }
}
