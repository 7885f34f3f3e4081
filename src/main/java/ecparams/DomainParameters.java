package ecparams;

import app.ber.BerObject;
import app.ber.BerTaggedBase;

/**
 * X9.62 Parameters: a named curve OID, NULL (implicitly CA) or explicit ECParameters.
 */
public final class DomainParameters implements BerObject {
    public BerTaggedBase value;

    @Override
    public BerTaggedBase toPrimitive() {
        return value;
    }
}
