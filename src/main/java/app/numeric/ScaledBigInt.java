/*
 * Fixed-point number: value holds the number times 2^scale, so the binary point sits scale bits
 * from the right. Arithmetic needs equal scales. compareScaled shifts an integer up to this scale,
 * round works on the raw value and shifts back down, and toString prints the integer part followed
 * by exactly scale binary digits.
 */
package app.numeric;

import app.numeric.a_2;

import java.math.BigInteger;

public final class ScaledBigInt {

    public final BigInteger value;
    public final int scale;

    public ScaledBigInt(int scale, BigInteger value) {
        // A negative scale is rejected, so shifts by scale are never negative; zero means a plain
        // integer.
        if (scale < 0) {
            throw new IllegalArgumentException("scale may not be negative");
        } else {
            this.value = value;
            this.scale = scale;
        }
    }

    public final ScaledBigInt add(ScaledBigInt other) {
        // Values are added as raw integers, so the scales must match; for example, scale 2 value 5
        // (1.25) plus scale 2 value 3 (0.75) gives value 8, which is 2.0.
        if (scale != other.scale) {
            throw new IllegalArgumentException("Only SimpleBigDecimal of same scale allowed in arithmetic operations");
        } else {
            return new ScaledBigInt(scale, value.add(other.value));
        }
    }

    public final int compareScaled(BigInteger other) {
        // Example: scale 3 value 20 (2.5) against 2 compares 20 with 16, giving a positive result.
        return value.compareTo(other.shiftLeft(scale));
    }

    public final BigInteger round() {
        ScaledBigInt scaledBigInteger = new ScaledBigInt(1, a_2.b);
        if (scale < 0) {
            throw new IllegalArgumentException("scale may not be negative");
        }

        // Add one half, brought to this value's scale, then floor.
        scaledBigInteger = scale != 1 ? add(new ScaledBigInt(scale, scaledBigInteger.value.shiftLeft(scale - 1))) : add(scaledBigInteger);

        // BigInteger.shiftRight rounds toward negative infinity, so this floors the sum.
        return scaledBigInteger.value.shiftRight(scaledBigInteger.scale);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ScaledBigInt) {
                ScaledBigInt scaledBigInt = (ScaledBigInt) other;
                return value.equals(scaledBigInt.value) && scale == scaledBigInt.scale;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the same two fields that equals compares, so equal objects hash alike.
        return value.hashCode() ^ scale;
    }

    @Override
    public final String toString() {
        if (scale == 0) {
            return value.toString();
        }
        // shiftRight floors, so the remainder is non-negative; for example, scale 2 value -5 gives
        // fraction -2 and remainder 3.
        BigInteger fraction = value.shiftRight(scale);
        BigInteger remainder = value.subtract(fraction.shiftLeft(scale));
        if (value.signum() == -1 && remainder.signum() != 0) {
            remainder = a_2.b.shiftLeft(scale).subtract(remainder);
        }
        if (fraction.signum() == -1 && !remainder.equals(a_2.a)) {
            fraction = (fraction).add(a_2.b);
        }
        // A minus sign is added only when the integer part is zero, since a nonzero negative
        // integer part prints its own sign.
        String str = (value.signum() == -1 && fraction.signum() == 0) ? "-" + fraction.toString() : fraction.toString();
        // The remainder's binary digits are left-padded with zeros to exactly scale characters;
        // for example, scale 4 and remainder 3 give "0011".
        char[] cs = new char[scale];
        String binaryDigits = remainder.toString(2);
        int digitCount = binaryDigits.length();
        int padding = scale - digitCount;
        for (int i = 0; i < padding; i++) {
            cs[i] = '0';
        }
        for (int i = 0; i < digitCount; ++i) {
            cs[padding + i] = binaryDigits.charAt(i);
        }
        String fractionDigits = new String(cs);
        StringBuffer stringBuffer = new StringBuffer(str);
        stringBuffer.append(".");
        stringBuffer.append(fractionDigits);
        return stringBuffer.toString();
    }
}
