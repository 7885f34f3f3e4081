/*
 * Holds an integer in [0, p) and does modular arithmetic on it, reducing every result back into
 * that range through of. Each operation creates a new value with this value's p and reads only the
 * other operand's integer. divide and invert rely on BigInteger.modInverse, and sqrt uses either a
 * direct formula or Tonelli-Shanks, depending on p.
 */
package app.numeric;

import java.math.BigInteger;

/**
 * An element of the prime field of order p.
 */
public final class FieldValue extends FieldElement {
    public final BigInteger p;
    public final BigInteger value;

    public FieldValue(BigInteger p, BigInteger value) {
        // Values must already be reduced; of reduces before it calls here, so only direct
        // construction can throw.
        if (value.signum() < 0 || value.compareTo(p) >= 0) {
            throw new IllegalArgumentException("value invalid in Fp field element");
        }
        this.p = p;
        this.value = value;
    }

    private FieldValue of(BigInteger v) {
        // BigInteger.mod never returns a negative for a positive modulus: with p = 7, 2 - 5 = -3
        // becomes 4.
        return new FieldValue(p, v.mod(p));
    }

    private static BigInteger v(FieldElement e) {
        // The other operand must be a FieldValue; a CurvePoint here throws ClassCastException.
        return ((FieldValue) e).value;
    }

    public BigInteger toBigInteger() {
        return value;
    }

    public int getFieldSize() {
        return p.bitLength();
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public boolean testBitZero() {
        return value.testBit(0);
    }

    @Override
    public FieldValue add(FieldElement other) {
        return of(value.add(v(other)));
    }

    @Override
    public FieldValue subtract(FieldElement other) {
        return of(value.subtract(v(other)));
    }

    @Override
    public FieldValue negate() {
        return of(value.negate());
    }

    @Override
    public FieldValue multiply(FieldElement other) {
        return of(value.multiply(v(other)));
    }

    @Override
    public FieldValue square() {
        return of(value.multiply(value));
    }

    @Override
    public FieldValue timesPow2(int e) {
        // Shifting left by e multiplies by 2^e before reducing: with p = 7, 3 doubled twice is 12,
        // which reduces to 5.
        return of(value.shiftLeft(e));
    }

    @Override
    public FieldValue scale(FieldValue factor) {
        return multiply(factor);
    }

    public FieldValue divide(FieldElement other) {
        // A zero divisor, or one that shares a factor with p, makes modInverse throw
        // ArithmeticException.
        return of(value.multiply(v(other).modInverse(p)));
    }

    public FieldValue invert() {
        return of(value.modInverse(p));
    }

    /** A square root, or null when there is none (Tonelli-Shanks). */
    public FieldValue sqrt() {
        if (value.signum() == 0) {
            return this;
        }
        BigInteger one = BigInteger.ONE;
        BigInteger pm1 = p.subtract(one);
        // Euler's criterion: value^((p-1)/2) is 1 only for a nonzero square, so any other result
        // means there is no root.
        if (!value.modPow(pm1.shiftRight(1), p).equals(one)) {
            return null;
        }
        if (p.testBit(1)) {
            // When p = 3 mod 4, value^((p+1)/4) is a root directly: with p = 7 and value 2, this
            // gives 2^2 = 4, and 4^2 = 16 = 2 mod 7.
            return of(value.modPow(p.add(one).shiftRight(2), p));
        }
        // Splits p - 1 into q · 2^s with q odd.
        int s = pm1.getLowestSetBit();
        BigInteger q = pm1.shiftRight(s);
        BigInteger z = BigInteger.valueOf(2);
        // Finds the smallest non-residue z from 2 upward; its q-th power c generates the 2-power
        // part of the multiplicative group.
        while (z.modPow(pm1.shiftRight(1), p).equals(one)) {
            z = z.add(one);
        }
        BigInteger c = z.modPow(q, p);
        BigInteger r = value.modPow(q.add(one).shiftRight(1), p);
        BigInteger t = value.modPow(q, p);
        int m = s;
        while (!t.equals(one)) {
            int i = 0;
            BigInteger t2 = t;
            // i becomes the least exponent with t^(2^i) = 1, which stays below m, so m - i - 1 is
            // not negative.
            while (!t2.equals(one)) {
                t2 = t2.multiply(t2).mod(p);
                i++;
            }
            // Each round multiplies r by b and t by b^2, lowering the order of t until t reaches
            // one.
            BigInteger b = c.modPow(one.shiftLeft(m - i - 1), p);
            r = r.multiply(b).mod(p);
            c = b.multiply(b).mod(p);
            t = t.multiply(c).mod(p);
            m = i;
        }
        return of(r);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldValue && p.equals(((FieldValue) other).p) && value.equals(((FieldValue) other).value);
    }

    @Override
    public int hashCode() {
        return p.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString(16);
    }
}
