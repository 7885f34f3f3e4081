package curves;

import app.numeric.CurveParams;
import app.numeric.CurvePoint;
import asn1.ObjectIdentifier;
import ecparams.EcParameters;
import ecparams.EncodedPoint;
import ecparams.ParametersHolder;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Named prime curves, looked up by lower-case name or OID. The constants come from the platform's
 * named-curve table.
 */
public final class CurveRegistry {
    public static final Map<ObjectIdentifier, ParametersHolder> oidMap = new HashMap<>();
    public static final Map<String, ObjectIdentifier> oidsByName = new HashMap<>();
    public static final Map<ObjectIdentifier, String> namesByOid = new HashMap<>();

    static {
        add("secp224r1", "1.3.132.0.33");
        add("secp256r1", "1.2.840.10045.3.1.7");
        add("secp384r1", "1.3.132.0.34");
        add("secp521r1", "1.3.132.0.35");
        add("brainpoolP256r1", "1.3.36.3.3.2.8.1.1.7");
    }

    private CurveRegistry() {
    }

    private static void add(String name, String oid) {
        ObjectIdentifier id = new ObjectIdentifier(oid);
        oidsByName.put(name.toLowerCase(Locale.ROOT), id);
        namesByOid.put(id, name);
        oidMap.put(id, new ParametersHolder(() -> load(name)));
    }

    private static EcParameters load(String name) {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(name));
            return fromSpec(parameters.getParameterSpec(ECParameterSpec.class));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static EcParameters fromSpec(ECParameterSpec spec) {
        BigInteger p = ((ECFieldFp) spec.getCurve().getField()).getP();
        BigInteger cofactor = BigInteger.valueOf(spec.getCofactor());
        CurveParams curve = new CurveParams(p, spec.getCurve().getA(), spec.getCurve().getB(), spec.getOrder(), cofactor);
        CurvePoint g = curve.createPoint(spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY());
        return new EcParameters(curve, new EncodedPoint(g, false), spec.getOrder(), cofactor, spec.getCurve().getSeed());
    }

    public static EcParameters byName(String name) {
        ObjectIdentifier oid = oidsByName.get(name.toLowerCase(Locale.ROOT));
        return oid == null ? null : getByOid(oid);
    }

    public static EcParameters getByOid(ObjectIdentifier oid) {
        ParametersHolder holder = oid == null ? null : oidMap.get(oid);
        return holder == null ? null : holder.getParameters();
    }

    public static String getName(ObjectIdentifier oid) {
        return namesByOid.get(oid);
    }
}
