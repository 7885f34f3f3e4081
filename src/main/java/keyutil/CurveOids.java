package keyutil;

import app.numeric.CurveParams;
import asn1.ObjectIdentifier;
import curves.CurveRegistry;
import ecparams.EcParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * SSH curve names (RFC 5656) and the curve OIDs they stand for.
 */
public final class CurveOids {
    /** SSH name to OID. */
    public static final Map<String, ObjectIdentifier> oidsByName = new HashMap<>();
    /** OID to SSH name, for keys with named parameters. */
    public static final Map<ObjectIdentifier, String> oidNames = new HashMap<>();
    /** OID to SSH name, for keys whose parameters were given explicitly. */
    public static final Map<ObjectIdentifier, String> genericNames = new HashMap<>();
    /** Curve to OID, to name explicit parameters. */
    public static final Map<CurveParams, ObjectIdentifier> oidByParams = new HashMap<>();

    static {
        put("nistp256", "secp256r1");
        put("nistp384", "secp384r1");
        put("nistp521", "secp521r1");
    }

    private CurveOids() {
    }

    private static void put(String sshName, String curveName) {
        ObjectIdentifier oid = CurveRegistry.oidsByName.get(curveName);
        oidsByName.put(sshName, oid);
        oidNames.put(oid, sshName);
        genericNames.put(oid, sshName);
        EcParameters parameters = CurveRegistry.getByOid(oid);
        if (parameters != null) {
            oidByParams.put(parameters.curve, oid);
        }
    }
}
