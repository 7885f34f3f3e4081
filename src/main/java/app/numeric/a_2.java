/*
 * Holds the BigInteger values zero, one, two and three as shared constants; the private
 * constructor prevents any instance.
 */
package app.numeric;

import java.math.BigInteger;

/**
 * Small BigInteger constants.
 */
public final class a_2 {
    public static final BigInteger a = BigInteger.ZERO;
    public static final BigInteger b = BigInteger.ONE;
    public static final BigInteger c = BigInteger.valueOf(2);
    public static final BigInteger d = BigInteger.valueOf(3);

    private a_2() {
    }
}
