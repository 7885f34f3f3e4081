/*
 * Holds the Rainbow signature OID as a shared constant, and the class cannot be instantiated.
 */
package rainbowspec;

import asn1.ObjectIdentifier;

public final class ProviderConstants {
    /** Rainbow signature scheme. */
    public static final ObjectIdentifier rainbowOid = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.5.3.2");

    private ProviderConstants() {
    }
}
