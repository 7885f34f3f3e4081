/*
 * Builds digest objects for the kind given at construction. Each create call returns a new
 * instance, so no two callers share digest state. The kind is checked only when create runs.
 */
package app.support;

import app.digest.Md5Digest;
import app.digest.Sha1Digest;
import app.digest.Sha256FamilyDigest;
import app.digest.Sha512FamilyDigest;
import app.digest.VariableOutputDigest;
import app.digest.VariableSizeDigest;
import crypto.Digest;

/**
 * Makes fresh digests of one algorithm. Kinds 20 to 25 are MD5, SHA-1, SHA-224, SHA-256, SHA-384
 * and SHA-512; 26, 27, 28 and 17 are SHA3-224 to SHA3-512; 18 and 19 are SHAKE128 and SHAKE256.
 */
public final class App_DigestOID {
    public final int kind;

    public App_DigestOID(int kind) {
        this.kind = kind;
    }

    public Digest create() {
        // Kinds 22 and 23 share one class told apart by its argument, as do 24 and 25. Kinds 17
        // and 26 to 28 pass the output size in bits.
        switch (kind) {
            case 17:
                return new VariableSizeDigest(512);
            case 18:
                return new VariableOutputDigest(128);
            case 19:
                return new VariableOutputDigest();
            case 20:
                return new Md5Digest();
            case 21:
                return new Sha1Digest();
            case 22:
                return new Sha256FamilyDigest(0);
            case 23:
                return new Sha256FamilyDigest(1);
            case 24:
                return new Sha512FamilyDigest(0);
            case 25:
                return new Sha512FamilyDigest(1);
            case 26:
                return new VariableSizeDigest(224);
            case 27:
                return new VariableSizeDigest(256);
            case 28:
                return new VariableSizeDigest(384);
            default:
                // Any unlisted kind fails here, at create time, not in the constructor.
                throw new IllegalArgumentException("unknown digest kind " + kind);
        }
    }
}
