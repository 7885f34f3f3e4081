package app.digest;

/**
 * Kind 0 is SHA-384, kind 1 SHA-512.
 */
public class Sha512FamilyDigest extends JdkDigest {
    public Sha512FamilyDigest(int kind) {
        super(kind == 0 ? "SHA-384" : "SHA-512");
    }
}
