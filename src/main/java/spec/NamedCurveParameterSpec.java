package spec;

import app.numeric.CurveParams;
import app.numeric.CurvePoint;

import java.math.BigInteger;
import java.security.spec.ECGenParameterSpec;

/**
 * A named curve with its parameters. It is a generation spec by name, so a key pair generator
 * looks the curve up by that name; the parameters are kept for readers.
 */
public class NamedCurveParameterSpec extends ECGenParameterSpec {
    public final String name;
    public final CurveParams curve;
    public final CurvePoint generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public NamedCurveParameterSpec(String name, CurveParams curve, CurvePoint generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        super(name);
        this.name = name;
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
}
