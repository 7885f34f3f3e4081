/*
 * Describes one curve y^2 = x^3 + ax + b and creates, decodes and serializes its points. The
 * coefficients are reduced into the field once at construction, and getInfinity and decodePoint
 * always hand out the same infinity object. decodePoint and createPoint turn SEC 1 bytes or
 * coordinates into CurvePoint objects, and toFixed produces the fixed-width bytes that
 * CurvePoint.getEncoded concatenates. Equality looks only at field, a and b.
 */
package app.numeric;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A prime-field Weierstrass curve y^2 = x^3 + ax + b over the field of order field. Points are
 * kept in affine coordinates (coordinate system 0).
 */
public class CurveParams extends NumberField {
    public final BigInteger field;
    public final FieldValue a;
    public final FieldValue b;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final int coordinateSystem = 0;
    private final CurvePoint infinity;

    public CurveParams(BigInteger field, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        this.field = field;
        // Reducing lets callers pass a negative coefficient: a = -3 becomes field - 3, which
        // passes FieldValue's range check.
        this.a = new FieldValue(field, a.mod(field));
        this.b = new FieldValue(field, b.mod(field));
        this.order = order;
        this.cofactor = cofactor;
        // Null coordinates mark infinity, and getInfinity returns this one instance.
        this.infinity = new CurvePoint(this, null, null);
    }

    @Override
    public FieldValue fromBigInteger(BigInteger value) {
        // No reduction happens here, so a value that is negative or at least field makes
        // FieldValue throw IllegalArgumentException.
        return new FieldValue(field, value);
    }

    public int fieldSize() {
        return field.bitLength();
    }

    public int getFieldSize() {
        return field.bitLength();
    }

    public CurvePoint getInfinity() {
        return infinity;
    }

    /** A point from affine coordinates; rejects points that are not on the curve. */
    public CurvePoint createPoint(BigInteger x, BigInteger y) {
        CurvePoint point = new CurvePoint(this, fromBigInteger(x), fromBigInteger(y));
        if (!point.isValid()) {
            throw new IllegalArgumentException("Invalid point coordinates");
        }
        return point;
    }

    /** Decodes a SEC 1 point encoding (infinity, compressed or uncompressed). */
    public CurvePoint decodePoint(byte[] encoded) {
        // The byte width of one coordinate: a 256-bit field gives 32, so compressed input is 33
        // bytes and uncompressed input 65.
        int size = (fieldSize() + 7) / 8;
        // Java bytes are signed, so a prefix of 0x80 or more gives a negative type; the error
        // message masks it back to 0..255, and empty input reports ff.
        int type = encoded.length == 0 ? -1 : encoded[0];
        if (type == 0 && encoded.length == 1) {
            return infinity;
        }
        if ((type == 2 || type == 3) && encoded.length == size + 1) {
            FieldValue x = fromBigInteger(new BigInteger(1, Arrays.copyOfRange(encoded, 1, size + 1)));
            // Evaluates x^3 + ax + b as (x^2 + a)x + b; a missing square root means no point on
            // the curve has this x.
            FieldValue y = x.square().add(a).multiply(x).add(b).sqrt();
            if (y == null) {
                throw new IllegalArgumentException("Invalid point compression");
            }
            // The prefix picks the root's parity, with 3 asking for an odd y and 2 for an even
            // one; negating switches parity because, for odd p and nonzero y, p - y has the
            // opposite parity.
            if (y.testBitZero() != (type == 3)) {
                y = y.negate();
            }
            return new CurvePoint(this, x, y);
        }
        if (type == 4 && encoded.length == 2 * size + 1) {
            // Unlike the compressed path, this goes through createPoint, which rejects coordinates
            // that are not on the curve.
            return createPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, size + 1)),
                    new BigInteger(1, Arrays.copyOfRange(encoded, size + 1, 2 * size + 1)));
        }
        throw new IllegalArgumentException("Invalid point encoding 0x" + Integer.toString(type & 0xff, 16));
    }

    /**
     * Brings len points starting at off to normal form. Affine points already are, so only an
     * iso scaling (x by iso^2, y by iso^3) needs undoing.
     */
    public void normalizeAll(FieldElement[] points, int off, int len, FieldElement iso) {
        if (iso == null) {
            return;
        }
        // invert throws ArithmeticException when iso is zero modulo the field, because
        // BigInteger.modInverse does.
        FieldValue inv = ((FieldValue) iso).invert();
        FieldValue inv2 = inv.square();
        FieldValue inv3 = inv2.multiply(inv);
        for (int i = off; i < off + len; i++) {
            if (points[i] instanceof CurvePoint) {
                // Entries that are not points, such as field values, are left untouched.
                points[i] = ((CurvePoint) points[i]).scaleX(inv2).scaleY(inv3);
            }
        }
    }

    public ValueCache createLookupTable(FieldElement[] points, int len) {
        return new ValueCache(points, len);
    }

    /** An integer as a big-endian array of the field's byte size. */
    public byte[] toFixed(BigInteger value) {
        int size = (fieldSize() + 7) / 8;
        byte[] bytes = value.toByteArray();
        if (bytes.length == size) {
            return bytes;
        }
        byte[] out = new byte[size];
        // toByteArray adds a leading zero sign byte when the top bit is set, so a 256-bit value
        // may give 33 bytes and start 1 drops that byte; a short value like 5 gives one byte,
        // which lands in the last slot of a zero-filled array.
        int start = bytes.length > size ? bytes.length - size : 0;
        System.arraycopy(bytes, start, out, size - (bytes.length - start), bytes.length - start);
        return out;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CurveParams)) {
            return false;
        }
        CurveParams o = (CurveParams) other;
        // Order and cofactor are not compared, so curves that differ only in them are equal;
        // hashCode uses the same three values.
        return field.equals(o.field) && a.equals(o.a) && b.equals(o.b);
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR, so this is field hash ^ (a hash * 31) ^ (b hash * 17).
        return field.hashCode() ^ a.hashCode() * 31 ^ b.hashCode() * 17;
    }
}
