package asn1;

import app.ber.BerObject;
import app.ber.BerSource;

/**
 * A SET OF attributes, as carried in a PKCS#8 private key.
 */
public final class AttributeSet extends BerSource {
    public AttributeSet(BerObject[] attributes) {
        super(attributes, 0x31);
    }
}
