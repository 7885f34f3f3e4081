package params;

import java.math.BigInteger;

/**
 * RSA key parameters. SMALL_PRIMES_PRODUCT is the product of the primes 3 to 751, which a valid
 * modulus shares no factor with.
 */
public class RsaPublicKey extends AsymmetricKey {
    public static final BigInteger ONE = BigInteger.ONE;
    public static final BigInteger SMALL_PRIMES_PRODUCT;

    static {
        BigInteger product = ONE;
        for (int i = 3; i <= 751; i += 2) {
            if (BigInteger.valueOf(i).isProbablePrime(30)) {
                product = product.multiply(BigInteger.valueOf(i));
            }
        }
        SMALL_PRIMES_PRODUCT = product;
    }

    public BigInteger modulus;
    public BigInteger exponent;

    public RsaPublicKey(boolean isPrivate) {
        super(isPrivate);
    }
}
