/*
 * Rainbow private key holding two short matrices, two short vectors, an int parameter set and an
 * array of LookupKey layers. equals and hashCode cover every field. getEncoded converts the arrays
 * into a RainbowPrivateKeyStruct with version 1 and wraps it in a PKCS#8 envelope under the
 * Rainbow OID with NULL parameters. The arrays are stored as passed, so later changes to them show
 * in the key.
 */
package rainbow;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import app.lookup.LookupKey;
import app.bytes.ByteArrayUtils;
import pkcs8.PrivateKeyEnvelope;
import rainbowspec.ProviderConstants;
import rainbowspec.RainbowPrivateKeyStruct;
import keyinfo.AlgorithmIdentifier;

import asn1.AsnNull;
import asn1.AsnInteger;

public final class RainbowPrivateKey implements PrivateKey {

    public final short[][] l1Matrix;
    public final short[] l1Vector;
    public final short[][] l2Matrix;
    public final short[] l2Vector;
    public final int[] paramSet;
    public final LookupKey[] layers;

    public RainbowPrivateKey(short[][] l1Matrix, short[] l1Vector, short[][] l2Matrix, short[] l2Vector, int[] paramSet, LookupKey[] layers) {
        this.l1Matrix = l1Matrix;
        this.l1Vector = l1Vector;
        this.l2Matrix = l2Matrix;
        this.l2Vector = l2Vector;
        this.paramSet = paramSet;
        this.layers = layers;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof RainbowPrivateKey)) {
            return false;
        }
        RainbowPrivateKey otherKey = (RainbowPrivateKey) other;

        boolean b = ByteArrayUtils.equalsShortMatrix(l1Matrix, otherKey.l1Matrix)
                && ByteArrayUtils.equalsShortMatrix(l2Matrix, otherKey.l2Matrix)
                && ByteArrayUtils.equalsShorts(l1Vector, otherKey.l1Vector)
                && ByteArrayUtils.equalsShorts(l2Vector, otherKey.l2Vector)
                && Arrays.equals(paramSet, otherKey.paramSet);
        // Layer arrays of different lengths fail here, before the per-index loop could index past
        // the end of the shorter one.
        if (layers.length != otherKey.layers.length) {
            return false;
        }
        // Each layer is compared even after a mismatch, since &= does not short-circuit; the
        // result is true only if every comparison held.
        for (int i = layers.length - 1; i >= 0; i--) {
            b &= layers[i].equals(otherKey.layers[i]);
        }
        return b;
    }

    @Override
    public String getAlgorithm() {
        return "Rainbow";
    }

    @Override
    public byte[] getEncoded() {
        RainbowPrivateKeyStruct rainbowKey = new RainbowPrivateKeyStruct();
        rainbowKey.version = new AsnInteger(1L);
        rainbowKey.l1Matrix = ByteArrayUtils.toByteMatrix(l1Matrix);
        rainbowKey.l1Vector = ByteArrayUtils.toByteArray(l1Vector);
        rainbowKey.l2Matrix = ByteArrayUtils.toByteMatrix(l2Matrix);
        rainbowKey.l2Vector = ByteArrayUtils.toByteArray(l2Vector);
        byte[] pset = new byte[paramSet.length];
        for (int i = 0; i < paramSet.length; i++) {
            // The narrowing cast keeps only the low 8 bits, so each entry must lie in -128..127;
            // 200 would be written as -56.
            pset[i] = (byte) paramSet[i];
        }
        rainbowKey.paramSet = pset;
        rainbowKey.layers = layers;

        byte[] res = null;
        try {
            AlgorithmIdentifier algid = new AlgorithmIdentifier(ProviderConstants.rainbowOid, AsnNull.INSTANCE);
            PrivateKeyEnvelope ki = new PrivateKeyEnvelope(algid, rainbowKey, null, null);
            res = ki.getEncoded();


        } catch (IOException e) {
            // Encoding failures return null instead of throwing, so callers must check the result.
            return null;
        }

        return res;
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        // Seeded with the layer count, then each part is folded in as hash*37 + part; with two
        // layers the first step is 2*37 + the l1Matrix hash, that is 74 + that hash.
        int hash = layers.length;
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(l1Matrix);
        hash = hash * 37 + ByteArrayUtils.hashShorts(l1Vector);
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(l2Matrix);
        hash = hash * 37 + ByteArrayUtils.hashShorts(l2Vector);
        hash = hash * 37 + ByteArrayUtils.hashInts(paramSet);
        for (int i = layers.length - 1; i >= 0; i--) {
            hash = hash * 37 + layers[i].hashCode();
        }

        return hash;
    }

}
