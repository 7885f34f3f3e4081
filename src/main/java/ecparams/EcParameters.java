/*
 * Writes explicit prime-field curve parameters as the X9.62 SEQUENCE. The order is: version 1; a
 * FieldID of the OID and the field value; a curve SEQUENCE of a and b at fixed length, with the
 * seed if present; the generator's encoding; the order; and the cofactor if present.
 */
package ecparams;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.numeric.CurveParams;
import asn1.AsnInteger;
import asn1.ObjectIdentifier;

import java.math.BigInteger;

/**
 * Explicit EC domain parameters (X9.62 ECParameters): curve, base point, order, cofactor and the
 * optional seed.
 */
public final class EcParameters implements BerObject {
    /**
     * The prime-field OID, the only field type toPrimitive writes.
     */
    public static final ObjectIdentifier PRIME_FIELD = new ObjectIdentifier("1.2.840.10045.1.1");

    public final CurveParams curve;
    public final EncodedPoint generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public EcParameters(CurveParams curve, EncodedPoint generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        // 0x30 is the DER SEQUENCE tag.
        BerObject fieldId = new BerSource(new BerObject[] {PRIME_FIELD, new AsnInteger(curve.field)}, 0x30);
        // toFixed pads a and b to the curve's fixed element length, so leading zero bytes are
        // kept.
        BerObject a = new BerByteSource(curve.toFixed(curve.a.value));
        BerObject b = new BerByteSource(curve.toFixed(curve.b.value));
        // Tag 3 is BIT STRING. Its content must start with an unused-bits count, which withPad
        // supplies.
        BerObject curveSeq = seed == null
                ? new BerSource(new BerObject[] {a, b}, 0x30)
                : new BerSource(new BerObject[] {a, b, new BerByteSource(3, withPad(seed))}, 0x30);
        // A null cofactor drops the optional last element instead of writing a value for it.
        BerObject[] fields = cofactor == null
                ? new BerObject[] {new AsnInteger(1), fieldId, curveSeq, generator, new AsnInteger(order)}
                : new BerObject[] {new AsnInteger(1), fieldId, curveSeq, generator, new AsnInteger(order), new AsnInteger(cofactor)};
        return new BerSource(fields, 0x30);
    }

    /**
     * Shifts the bytes right behind a zero byte. For example, a 20-byte seed becomes 21 bytes, and
     * the first byte means no unused bits.
     */
    private static byte[] withPad(byte[] bits) {
        byte[] out = new byte[bits.length + 1];
        System.arraycopy(bits, 0, out, 1, bits.length);
        return out;
    }
}
