/*
 * Gives KeyStructure the SPHINCS-256 fields: a fixed version 0, then the tree digest identifier.
 */
package keyspec;

import app.ber.BerObject;
import asn1.AsnInteger;
import keyinfo.AlgorithmIdentifier;

/**
 * SPHINCS-256 key parameters: SEQUENCE { version INTEGER (0), treeDigest AlgorithmIdentifier }.
 */
public final class CancelHandler extends KeyStructure {
    public final AlgorithmIdentifier treeDigest;

    public CancelHandler(AlgorithmIdentifier treeDigest) {
        this.treeDigest = treeDigest;
    }

    @Override
    protected BerObject[] fields() {
        // The array order is the encoding order; the version is always 0.
        return new BerObject[] {new AsnInteger(0), treeDigest};
    }
}
