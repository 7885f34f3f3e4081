/*
 * Builds the hash algorithm object identifiers once, as static fields, each an arc under the
 * HASH_ALGS root.
 */
package standards;

import asn1.ObjectIdentifier;

/**
 * NIST hash algorithm identifiers (2.16.840.1.101.3.4.2).
 */
public final class Sha2Oids {
    public static final ObjectIdentifier HASH_ALGS = new ObjectIdentifier("2.16.840.1.101.3.4.2");
    /**
     * branch appends one arc, so SHA256 is 2.16.840.1.101.3.4.2.1.
     */
    public static final ObjectIdentifier SHA256 = HASH_ALGS.branch("1");
    public static final ObjectIdentifier SHA384 = HASH_ALGS.branch("2");
    public static final ObjectIdentifier SHA512 = HASH_ALGS.branch("3");
    public static final ObjectIdentifier SHA224 = HASH_ALGS.branch("4");
    /**
     * The SHA-3 and SHAKE arcs run in order from 7 to 12.
     */
    public static final ObjectIdentifier SHA3_224 = HASH_ALGS.branch("7");
    public static final ObjectIdentifier SHA3_256 = HASH_ALGS.branch("8");
    public static final ObjectIdentifier SHA3_384 = HASH_ALGS.branch("9");
    public static final ObjectIdentifier SHA3_512 = HASH_ALGS.branch("10");
    public static final ObjectIdentifier SHAKE128 = HASH_ALGS.branch("11");
    public static final ObjectIdentifier SHAKE256 = HASH_ALGS.branch("12");

    private Sha2Oids() {
    }
}
