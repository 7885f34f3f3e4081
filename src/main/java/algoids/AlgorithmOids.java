/*
 * Holds algorithm object identifiers as constants; its private constructor blocks instances.
 */
package algoids;

import asn1.ObjectIdentifier;

public final class AlgorithmOids {
    /** id-ecPublicKey (ANSI X9.62). */
    public static final ObjectIdentifier EC_PUBLIC_KEY = new ObjectIdentifier("1.2.840.10045.2.1");

    private AlgorithmOids() {
    }
}
