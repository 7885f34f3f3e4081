package app.digest;

/**
 * Kind 0 is SHA-224, kind 1 SHA-256.
 */
public class Sha256FamilyDigest extends JdkDigest {
    public Sha256FamilyDigest(int kind) {
        super(kind == 0 ? "SHA-224" : "SHA-256");
    }
}
