/*
 * Digest fixed to the platform's SHA-1; construction throws IllegalStateException where it is
 * missing.
 */
package app.digest;

public class Sha1Digest extends JdkDigest {
    public Sha1Digest() {
        super("SHA-1");
    }
}
