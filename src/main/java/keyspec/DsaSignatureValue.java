package keyspec;

import app.ber.BerByteSource;
import app.ber.BerObject;
import asn1.AsnInteger;

/**
 * XMSS public key: SEQUENCE { version INTEGER (0), publicSeed OCTET STRING, root OCTET STRING }.
 * EcSignatureValue is the XMSS^MT form of the same structure.
 */
public class DsaSignatureValue extends KeyStructure {
    public final byte[] publicSeed;
    public final byte[] root;

    public DsaSignatureValue(byte[] publicSeed, byte[] root) {
        this.publicSeed = publicSeed.clone();
        this.root = root.clone();
    }

    @Override
    protected BerObject[] fields() {
        return new BerObject[] {new AsnInteger(0), new BerByteSource(publicSeed), new BerByteSource(root)};
    }
}
