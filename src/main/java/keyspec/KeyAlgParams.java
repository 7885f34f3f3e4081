/*
 * Holds XMSS tree parameters and gives them to KeyStructure as SEQUENCE fields: a fixed version 0,
 * then the height, then the digest identifier.
 */
package keyspec;

import app.ber.BerObject;
import asn1.AsnInteger;
import keyinfo.AlgorithmIdentifier;

/**
 * XMSS key parameters: SEQUENCE { version INTEGER (0), height INTEGER, treeDigest }.
 */
public final class KeyAlgParams extends KeyStructure {
    public final int height;
    public final AlgorithmIdentifier treeDigest;

    public KeyAlgParams(int height, AlgorithmIdentifier treeDigest) {
        this.height = height;
        this.treeDigest = treeDigest;
    }

    @Override
    protected BerObject[] fields() {
        // The version is always written as 0, and the order of this array is the order of the
        // encoded SEQUENCE.
        return new BerObject[] {new AsnInteger(0), new AsnInteger(height), treeDigest};
    }
}
