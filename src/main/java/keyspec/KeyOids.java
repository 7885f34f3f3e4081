/*
 * Constants for the key-type OIDs: three are branches 1, 2 and 3 under the shared SIG arc, and the
 * other two are built from full OID strings.
 */
package keyspec;

import asn1.ObjectIdentifier;

/**
 * Algorithm identifiers of the post-quantum key types.
 */
public final class KeyOids {
    /**
     * A private arc that only the three branch constants are derived from.
     */
    private static final ObjectIdentifier SIG = new ObjectIdentifier("1.3.6.1.4.1.22554.2");
    /** SPHINCS-256. */
    public static final ObjectIdentifier PLAIN_MESSAGE = SIG.branch("1");
    /** XMSS. */
    public static final ObjectIdentifier CONNECTION_TASK = SIG.branch("2");
    /** XMSS^MT. */
    public static final ObjectIdentifier SCAN_RESULT_CONSUMER_HOST = SIG.branch("3");
    /** NewHope. */
    public static final ObjectIdentifier SECRET_KEY_INFO = new ObjectIdentifier("1.3.6.1.4.1.22554.3.1");
    /** McEliece CCA2. */
    public static final ObjectIdentifier SPEC_KEY_INFO = new ObjectIdentifier("1.3.6.1.4.1.8301.3.4.2");

    /**
     * The private constructor keeps callers from making instances of a class that holds only
     * constants.
     */
    private KeyOids() {
    }
}
