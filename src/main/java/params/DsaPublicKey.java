package params;

import java.math.BigInteger;

/**
 * DSA public key: the group p, q, g and the value y. A valid y lies in [2, p - 2] and y^q mod p is 1.
 */
public class DsaPublicKey extends AsymmetricKey {
    public static final BigInteger LOWER_BOUND = BigInteger.valueOf(2);
    public static final BigInteger EXPECTED_RESIDUE = BigInteger.ONE;

    public BigInteger p;
    public BigInteger q;
    public BigInteger g;
    public BigInteger y;

    public DsaPublicKey(boolean isPrivate) {
        super(isPrivate);
    }
}
