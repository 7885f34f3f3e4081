/*
 * Encodes a Rainbow private key as nested DER SEQUENCEs built from RainbowStruct's row and octet
 * helpers. Each SEQUENCE is positional, so the field order must not change.
 */
package rainbowspec;

import app.bytes.ByteArrayUtils;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.lookup.LookupKey;
import asn1.AsnInteger;

/**
 * Rainbow private key: SEQUENCE { version, A1inv, b1, A2inv, b2, vi, layers }. Each layer is
 * SEQUENCE { vi, viNext, oi, alpha, beta, gamma, eta }.
 */
public final class RainbowPrivateKeyStruct extends RainbowStruct {
    public AsnInteger version;
    public byte[][] l1Matrix;
    public byte[] l1Vector;
    public byte[][] l2Matrix;
    public byte[] l2Vector;
    public byte[] paramSet;
    public LookupKey[] layers;

    @Override
    public BerTaggedBase toPrimitive() {
        BerObject[] encodedLayers = new BerObject[layers.length];
        for (int i = 0; i < layers.length; i++) {
            LookupKey layer = layers[i];
            // A layer's major, minor and patch become the three INTEGERs and its two plane arrays
            // the next two entries. Its grid and vector, converted by ByteArrayUtils, fill the
            // last two.
            encodedLayers[i] = new BerSource(new BerObject[] {
                new AsnInteger(layer.major), new AsnInteger(layer.minor), new AsnInteger(layer.patch),
                planes(layer.primaryPlanes), planes(layer.secondaryPlanes),
                rows(ByteArrayUtils.toByteMatrix(layer.grid)), octets(ByteArrayUtils.toByteArray(layer.vector))}, 0x30);
        }
        return new BerSource(new BerObject[] {version, rows(l1Matrix), octets(l1Vector), rows(l2Matrix), octets(l2Vector),
            octets(paramSet), new BerSource(encodedLayers, 0x30)}, 0x30);
    }

    /**
     * Each 2-D slice becomes a SEQUENCE of rows: 2 slices of 3 rows give one SEQUENCE of 2
     * SEQUENCEs, each holding 3 OCTET STRINGs.
     */
    private static BerObject planes(short[][][] planes) {
        BerObject[] out = new BerObject[planes.length];
        for (int i = 0; i < planes.length; i++) {
            out[i] = rows(ByteArrayUtils.toByteMatrix(planes[i]));
        }
        return new BerSource(out, 0x30);
    }
}
