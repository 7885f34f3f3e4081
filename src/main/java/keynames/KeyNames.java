/*
 * Turns digest names such as "SHA-256" into AlgorithmIdentifier values through the DIGESTS table,
 * filled once when the class loads. The public digest helpers share one lookup, which rejects
 * unknown names, and differ only in the parameters they attach.
 */
package keynames;

import asn1.AsnNull;
import asn1.ObjectIdentifier;
import hashoids.Sha1Oids;
import keyinfo.AlgorithmIdentifier;
import standards.Sha2Oids;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps digest names to algorithm identifiers for the key structures.
 */
public final class KeyNames {
    /**
     * Keys are exact, case-sensitive names: "sha-256" or "SHA256" is not found.
     */
    public static final Map<String, ObjectIdentifier> DIGESTS = new HashMap<>();

    static {
        DIGESTS.put("SHA-1", Sha1Oids.SHA1);
        DIGESTS.put("SHA-224", Sha2Oids.SHA224);
        DIGESTS.put("SHA-256", Sha2Oids.SHA256);
        DIGESTS.put("SHA-384", Sha2Oids.SHA384);
        DIGESTS.put("SHA-512", Sha2Oids.SHA512);
        DIGESTS.put("SHA3-224", Sha2Oids.SHA3_224);
        DIGESTS.put("SHA3-256", Sha2Oids.SHA3_256);
        DIGESTS.put("SHA3-384", Sha2Oids.SHA3_384);
        DIGESTS.put("SHA3-512", Sha2Oids.SHA3_512);
        DIGESTS.put("SHAKE128", Sha2Oids.SHAKE128);
        DIGESTS.put("SHAKE256", Sha2Oids.SHAKE256);
    }

    private KeyNames() {
    }

    /** The identifier of a key's algorithm, given as its OID. */
    public static AlgorithmIdentifier toAlgorithmIdentifier(ObjectIdentifier parameters) {
        // Wraps the OID with no parameters field.
        return new AlgorithmIdentifier(parameters);
    }

    /** SPHINCS tree digest. */
    public static AlgorithmIdentifier plainOid(String digestName) {
        // Same lookup as nameOid, with no parameters field.
        return digest(digestName);
    }

    /** XMSS tree digest. */
    public static AlgorithmIdentifier nameOid(String digestName) {
        return digest(digestName);
    }

    /** McEliece CCA2 digest; SHA-1 carries an explicit NULL parameter. */
    public static AlgorithmIdentifier specOid(String digestName) {
        AlgorithmIdentifier id = digest(digestName);
        // Only SHA-1 gets the NULL parameter; e.g. "SHA-256" comes back without one.
        return id.algorithm.equals(Sha1Oids.SHA1) ? new AlgorithmIdentifier(Sha1Oids.SHA1, AsnNull.INSTANCE) : id;
    }

    private static AlgorithmIdentifier digest(String digestName) {
        ObjectIdentifier oid = DIGESTS.get(digestName);
        if (oid == null) {
            // An unknown name, or null, fails here instead of returning null.
            throw new IllegalArgumentException("unrecognised digest algorithm: " + digestName);
        }
        return new AlgorithmIdentifier(oid);
    }
}
