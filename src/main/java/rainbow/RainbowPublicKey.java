/*
 * Rainbow public key made of a vinegar count, two short matrices and a short vector. getEncoded
 * builds a RainbowPublicKeyStruct with version 0, converts the arrays to bytes and encodes it in
 * an X.509 envelope under the Rainbow OID with NULL parameters. equals and hashCode cover the same
 * four fields.
 */
package rainbow;

import java.security.PublicKey;

import app.bytes.ByteArrayUtils;
import rainbowspec.ProviderConstants;
import rainbowspec.RainbowPublicKeyStruct;
import keyinfo.AlgorithmIdentifier;
import x509.PublicKeyEnvelope;

import asn1.AsnNull;
import asn1.AsnInteger;

public final class RainbowPublicKey implements PublicKey {

    public final int vinegarCount;
    public final short[][] matrixP1;
    public final short[][] matrixP2;
    public final short[] vectorP3;

    public RainbowPublicKey(int vinegarCount, short[][] matrixP1, short[][] matrixP2, short[] vectorP3) {
        this.vinegarCount = vinegarCount;
        this.matrixP1 = matrixP1;
        this.matrixP2 = matrixP2;
        this.vectorP3 = vectorP3;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof RainbowPublicKey)) {
            return false;
        }
        RainbowPublicKey otherKey = (RainbowPublicKey) other;

        // The count and the first matrix are checked first, so a mismatch there returns without
        // copying the other key's matrixP2.
        if (vinegarCount != otherKey.vinegarCount || !ByteArrayUtils.equalsShortMatrix(matrixP1, otherKey.matrixP1)) {
            return false;
        }
        // compare against row-wise copies of the other key's matrix
        short[][] otherP2 = new short[otherKey.matrixP2.length][];
        for (int i = 0; i != otherKey.matrixP2.length; i++) {
            otherP2[i] = ByteArrayUtils.cloneShorts(otherKey.matrixP2[i]);
        }
        return ByteArrayUtils.equalsShortMatrix(matrixP2, otherP2) &&
                ByteArrayUtils.equalsShorts(vectorP3, ByteArrayUtils.cloneShorts(otherKey.vectorP3));
    }

    @Override
    public String getAlgorithm() {
        return "Rainbow";
    }

    @Override
    public byte[] getEncoded() {
        RainbowPublicKeyStruct rainbowKey = new RainbowPublicKeyStruct();
        rainbowKey.version = new AsnInteger(0L);
        rainbowKey.vinegarCount = new AsnInteger(vinegarCount);
        rainbowKey.matrixP1 = ByteArrayUtils.toByteMatrix(matrixP1);
        rainbowKey.matrixP2 = ByteArrayUtils.toByteMatrix(matrixP2);
        rainbowKey.vectorP3 = ByteArrayUtils.toByteArray(vectorP3);

        // Built before the try, so a failure while constructing the identifier propagates instead
        // of yielding null.
        AlgorithmIdentifier algid = new AlgorithmIdentifier(ProviderConstants.rainbowOid, AsnNull.INSTANCE);
        byte[] res = null;
        try {
            PublicKeyEnvelope ki = new PublicKeyEnvelope(algid, rainbowKey);
            res = ki.encode();
        } catch (Exception e) {

        }
        return res;
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        // Starts from 0, so the first fold is just vinegarCount; with 5, the next step gives 5*37
        // + the matrixP1 hash, that is 185 + that hash.
        int hash = 0;
        hash = hash * 37 + vinegarCount;
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(matrixP1);
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(matrixP2);
        hash = hash * 37 + ByteArrayUtils.hashShorts(vectorP3);

        return hash;
    }

}
