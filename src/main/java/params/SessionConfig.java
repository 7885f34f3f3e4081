/*
 * Holds elliptic-curve domain parameters in final fields that the constructor sets once. The
 * constructor rejects a null curve, G or n with NullPointerException, while h and seed may be
 * null.
 */
package params;

import app.numeric.CurveParams;
import app.numeric.CurvePoint;
import app.numeric.ResultListener;

import java.math.BigInteger;

/**
 * EC domain parameters: curve, base point G, order n, cofactor h and the optional seed.
 */
public class SessionConfig implements ResultListener {
    public final CurveParams curve;
    public final CurvePoint g;
    public final BigInteger n;
    public final BigInteger h;
    public final byte[] seed;

    public SessionConfig(CurveParams curve, CurvePoint g, BigInteger n, BigInteger h, byte[] seed) {
        if (curve == null || g == null || n == null) {
            throw new NullPointerException("curve, G and n are required");
        }
        this.curve = curve;
        this.g = g;
        this.n = n;
        this.h = h;
        // The seed is cloned, so later writes to the caller's array don't reach this object.
        this.seed = seed == null ? null : seed.clone();
    }
}
