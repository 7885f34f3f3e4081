/*
 * Gives KeyStructure the XMSS^MT fields: version 0, tree height, layer count and tree digest, in
 * that order.
 */
package keyspec;

import app.ber.BerObject;
import asn1.AsnInteger;
import keyinfo.AlgorithmIdentifier;

/**
 * XMSS^MT key parameters: SEQUENCE { version INTEGER (0), height INTEGER, layers INTEGER,
 * treeDigest }.
 */
public final class EcKeyAlgParams extends KeyStructure {
    public final int height;
    public final int layers;
    public final AlgorithmIdentifier treeDigest;

    public EcKeyAlgParams(int height, int layers, AlgorithmIdentifier treeDigest) {
        this.height = height;
        this.layers = layers;
        this.treeDigest = treeDigest;
    }

    @Override
    protected BerObject[] fields() {
        // height and layers are encoded as given; e.g. height 20 and layers 2 become INTEGER 20
        // then INTEGER 2.
        return new BerObject[] {new AsnInteger(0), new AsnInteger(height), new AsnInteger(layers), treeDigest};
    }
}
