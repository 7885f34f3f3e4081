/*
 * Adds a name to the standard curve parameters, which ECParameterSpec does not carry itself; the
 * name is stored as given.
 */
package spec;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/** A JCA curve specification that carries the curve's name. */
public class NamedCurveSpec extends ECParameterSpec {
    public final String name;

    public NamedCurveSpec(String name, EllipticCurve curve, ECPoint generator, BigInteger order, int cofactor) {
        super(curve, generator, order, cofactor);
        this.name = name;
    }
}
