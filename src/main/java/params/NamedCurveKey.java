package params;

import asn1.ObjectIdentifier;
import ecparams.EcParameters;

/**
 * Domain parameters of a named curve, remembering its OID.
 */
public class NamedCurveKey extends SessionConfig {
    public final ObjectIdentifier oid;

    public NamedCurveKey(ObjectIdentifier oid, EcParameters parameters) {
        super(parameters.curve, parameters.generator.getPoint(), parameters.order, parameters.cofactor, parameters.seed);
        this.oid = oid;
    }
}
