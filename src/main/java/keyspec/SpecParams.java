/*
 * Holds McEliece CCA2 public key values and hands them to KeyStructure in the order n, t, matrix,
 * digest for SEQUENCE encoding.
 */
package keyspec;

import app.ber.BerByteSource;
import app.ber.BerObject;
import asn1.AsnInteger;
import keyinfo.AlgorithmIdentifier;

/**
 * McEliece CCA2 public key: SEQUENCE { n INTEGER, t INTEGER, matrixG OCTET STRING, digest }.
 */
public final class SpecParams extends KeyStructure {
    public final int n;
    public final int t;
    /**
     * The caller's array is stored as given, so later changes to it appear in later encodings.
     */
    public final byte[] matrixG;
    public final AlgorithmIdentifier digest;

    public SpecParams(int n, int t, byte[] matrixG, AlgorithmIdentifier digest) {
        this.n = n;
        this.t = t;
        this.matrixG = matrixG;
        this.digest = digest;
    }

    @Override
    protected BerObject[] fields() {
        // n and t become INTEGERs and matrixG an OCTET STRING; digest is inserted as its own BER
        // object.
        return new BerObject[] {new AsnInteger(n), new AsnInteger(t), new BerByteSource(matrixG), digest};
    }
}
