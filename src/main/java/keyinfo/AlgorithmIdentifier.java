/*
 * An AlgorithmIdentifier value that encodes itself from an OID and optional parameters when asked.
 */
package keyinfo;

import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import asn1.ObjectIdentifier;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public final class AlgorithmIdentifier implements BerObject {
    public final ObjectIdentifier algorithm;
    public final BerObject parameters;

    public AlgorithmIdentifier(ObjectIdentifier algorithm) {
        this(algorithm, null);
    }

    public AlgorithmIdentifier(ObjectIdentifier algorithm, BerObject parameters) {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        // Null parameters leave the field out rather than encoding a NULL; callers that need an
        // explicit NULL must pass one.
        BerObject[] fields = parameters == null ? new BerObject[] {algorithm} : new BerObject[] {algorithm, parameters};
        // 0x30 is the DER tag of a constructed SEQUENCE.
        return new BerSource(fields, 0x30);
    }
}
