/*
 * Implements affine point arithmetic on the curve held in curve: addition by the chord rule,
 * doubling by the tangent rule, and scalar multiplication by double-and-add built on those two.
 * Each operation returns a new point, the curve's shared infinity, or an operand unchanged, and no
 * point is ever modified. Points come from CurveParams.createPoint or decodePoint and are written
 * back out by getEncoded, which relies on CurveParams.toFixed for fixed-width coordinates. Because
 * coordinates are affine, getZ is one and normalize returns the point itself.
 */
package app.numeric;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A point on a prime-field Weierstrass curve, kept in affine coordinates (null coordinates mark the
 * point at infinity).
 */
public final class CurvePoint extends FieldElement {
    public final CurveParams curve;
    public final FieldValue xCoord;
    public final FieldValue yCoord;

    public CurvePoint(CurveParams curve, FieldValue x, FieldValue y) {
        this.curve = curve;
        this.xCoord = x;
        this.yCoord = y;
    }

    public boolean isInfinity() {
        return xCoord == null;
    }

    public FieldValue getYCoord() {
        return yCoord;
    }

    /** The projective Z coordinate, which is one in affine form. */
    public FieldValue getZ() {
        return curve.fromBigInteger(BigInteger.ONE);
    }

    public CurvePoint normalize() {
        return this;
    }

    public boolean isValid() {
        if (isInfinity()) {
            return true;
        }
        FieldValue lhs = yCoord.square();
        FieldValue rhs = xCoord.square().add(curve.a).multiply(xCoord).add(curve.b);
        return lhs.equals(rhs);
    }

    @Override
    public CurvePoint add(FieldElement other) {
        CurvePoint q = (CurvePoint) other;
        if (isInfinity()) {
            // Infinity is the identity, so the other point is returned unchanged.
            return q;
        }
        if (q.isInfinity()) {
            return this;
        }
        // Equal x means the points are either equal or opposite: equal y doubles, and otherwise
        // they are P and -P, which sum to infinity.
        if (xCoord.equals(q.xCoord)) {
            return yCoord.equals(q.yCoord) ? twice() : curve.getInfinity();
        }
        // Slope of the chord, (y2 - y1) / (x2 - x1); the x difference is nonzero here, so divide
        // never meets a zero inverse.
        FieldValue gamma = q.yCoord.subtract(yCoord).divide(q.xCoord.subtract(xCoord));
        FieldValue x3 = gamma.square().subtract(xCoord).subtract(q.xCoord);
        // The third intersection reflected over the x axis gives the sum's y.
        FieldValue y3 = gamma.multiply(xCoord.subtract(x3)).subtract(yCoord);
        return new CurvePoint(curve, x3, y3);
    }

    public CurvePoint twice() {
        // A point with y = 0 has a vertical tangent, so its double is infinity; this check also
        // keeps the slope's denominator 2y from being zero.
        if (isInfinity() || yCoord.isZero()) {
            return curve.getInfinity();
        }
        FieldValue x2 = xCoord.square();
        // Tangent slope (3x^2 + a) / (2y), with 3x^2 built from repeated additions.
        FieldValue gamma = x2.add(x2).add(x2).add(curve.a).divide(yCoord.add(yCoord));
        FieldValue x3 = gamma.square().subtract(xCoord.add(xCoord));
        FieldValue y3 = gamma.multiply(xCoord.subtract(x3)).subtract(yCoord);
        return new CurvePoint(curve, x3, y3);
    }

    public CurvePoint threeTimes() {
        return twice().add(this);
    }

    @Override
    public CurvePoint negate() {
        return isInfinity() ? this : new CurvePoint(curve, xCoord, yCoord.negate());
    }

    @Override
    public CurvePoint subtract(FieldElement other) {
        return add(((CurvePoint) other).negate());
    }

    /** The group operation: a point is added, a field value multiplies as a scalar. */
    @Override
    public CurvePoint multiply(FieldElement other) {
        // A FieldValue multiplies as an integer scalar, whose value lies below that value's p; any
        // other element is treated as a point and added.
        return other instanceof FieldValue ? multiply(((FieldValue) other).value) : add(other);
    }

    @Override
    public CurvePoint square() {
        return twice();
    }

    @Override
    public CurvePoint timesPow2(int e) {
        CurvePoint p = this;
        // Each pass doubles, so timesPow2(3) gives 8P, and e of zero or less returns this point.
        for (int i = 0; i < e; i++) {
            p = p.twice();
        }
        return p;
    }

    public CurvePoint multiply(BigInteger k) {
        if (k.signum() < 0) {
            // A negative scalar multiplies the negated point by |k|, so -2 · P = 2 · (-P).
            return negate().multiply(k.negate());
        }
        CurvePoint result = curve.getInfinity();
        // Left-to-right double-and-add: for k = 5 (binary 101) the result goes from infinity to P,
        // then 2P, then 4P + P = 5P; k = 0 has no bits and gives infinity.
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = result.twice();
            if (k.testBit(i)) {
                result = result.add(this);
            }
        }
        return result;
    }

    @Override
    public CurvePoint scale(FieldValue factor) {
        // Only x is scaled; y is left as it is.
        return scaleX(factor);
    }

    public CurvePoint scaleX(FieldElement factor) {
        return isInfinity() ? this : new CurvePoint(curve, xCoord.multiply(factor), yCoord);
    }

    public CurvePoint scaleY(FieldElement factor) {
        return isInfinity() ? this : new CurvePoint(curve, xCoord, yCoord.multiply(factor));
    }

    /** SEC 1 encoding: 00 for infinity, 02/03 || X compressed, 04 || X || Y otherwise. */
    public byte[] getEncoded(boolean compressed) {
        if (isInfinity()) {
            // A single zero byte, the SEC 1 form that decodePoint maps back to infinity.
            return new byte[1];
        }
        byte[] x = curve.toFixed(xCoord.value);
        if (compressed) {
            byte[] out = new byte[x.length + 1];
            // Prefix 3 marks an odd y and 2 an even one, which lets decodePoint choose the right
            // root.
            out[0] = (byte) (yCoord.testBitZero() ? 3 : 2);
            System.arraycopy(x, 0, out, 1, x.length);
            return out;
        }
        byte[] y = curve.toFixed(yCoord.value);
        byte[] out = new byte[x.length + y.length + 1];
        out[0] = 4;
        System.arraycopy(x, 0, out, 1, x.length);
        System.arraycopy(y, 0, out, 1 + x.length, y.length);
        return out;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CurvePoint)) {
            return false;
        }
        CurvePoint o = (CurvePoint) other;
        // Infinity equals only infinity; otherwise both coordinates must match, and the curve
        // itself is not compared.
        return isInfinity() ? o.isInfinity() : !o.isInfinity() && xCoord.equals(o.xCoord) && yCoord.equals(o.yCoord);
    }

    @Override
    public int hashCode() {
        // Equal finite points have equal coordinates and so equal encodings, which keeps hashCode
        // consistent with equals.
        return isInfinity() ? 0 : Arrays.hashCode(getEncoded(false));
    }
}
