/*
 * Keeps three lookup tables for a fixed set of named curves, all filled by the static initializer.
 * They map the lower-cased name to its OID, the OID to the name as given, and the OID to a
 * parameters holder. Each holder receives a supplier that calls load for its curve name. load asks
 * the platform's EC AlgorithmParameters for the named spec, or builds the spec from constants for
 * the one curve the platform lacks. fromSpec then converts the JDK spec into this code's
 * EcParameters.
 */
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
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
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
        // Lower-casing with Locale.ROOT avoids locale-specific casing such as the Turkish dotless
        // i, so "SECP256R1" and "secp256r1" find the same OID.
        oidsByName.put(name.toLowerCase(Locale.ROOT), id);
        // The reverse map keeps the original spelling, so getName returns "brainpoolP256r1" rather
        // than the lower-cased key.
        namesByOid.put(id, name);
        oidMap.put(id, new ParametersHolder(() -> load(name)));
    }

    private static EcParameters load(String name) {
        // The platform's table (Conscrypt on Android) lacks the brainpool curves: RFC 5639 values.
        if (name.equals("brainpoolP256r1")) {
            BigInteger[] v = new BigInteger[6];
            String[] hex = {"A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377",
                    "7D5A0975FC2C3057EEF67530417AFFE7FB8055C126DC5C6CE94A4B44F330B5D9",
                    "26DC5C6CE94A4B44F330B5D9BBD77CBF958416295CF7E1CE6BCCDC18FF8C07B6",
                    "8BD2AEB9CB7E57CB2C4B482FFC81B7AFB9DE27E1E3BD23C23A4453BD9ACE3262",
                    "547EF835C3DAC4FD97F8461A14611DC9C27745132DED8E545C1D54C72F046997",
                    "A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7"};
            for (int i = 0; i < 6; i++) {
                v[i] = new BigInteger(hex[i], 16);
            }
            // The constants go in as field prime, a, b, generator x, generator y and order, with a
            // cofactor of 1.
            return fromSpec(new ECParameterSpec(new EllipticCurve(new ECFieldFp(v[0]), v[1], v[2]), new ECPoint(v[3], v[4]), v[5], 1));
        }
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(name));
            return fromSpec(parameters.getParameterSpec(ECParameterSpec.class));
        } catch (GeneralSecurityException e) {
            // A curve name the provider rejects makes load return null instead of throwing.
            return null;
        }
    }

    public static EcParameters fromSpec(ECParameterSpec spec) {
        // Only prime-field curves are handled; a spec over a binary field fails this cast with
        // ClassCastException.
        BigInteger p = ((ECFieldFp) spec.getCurve().getField()).getP();
        BigInteger cofactor = BigInteger.valueOf(spec.getCofactor());
        CurveParams curve = new CurveParams(p, spec.getCurve().getA(), spec.getCurve().getB(), spec.getOrder(), cofactor);
        CurvePoint g = curve.createPoint(spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY());
        // The JDK spec's seed is passed through as is and is null when the curve carries none.
        return new EcParameters(curve, new EncodedPoint(g, false), spec.getOrder(), cofactor, spec.getCurve().getSeed());
    }

    public static EcParameters byName(String name) {
        ObjectIdentifier oid = oidsByName.get(name.toLowerCase(Locale.ROOT));
        // An unknown name returns null, and a null name throws NullPointerException from
        // toLowerCase.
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
