/*
 * Digest fixed to the platform's MD5, looked up by name in JdkDigest.
 */
package app.digest;

public class Md5Digest extends JdkDigest {
    public Md5Digest() {
        super("MD5");
    }
}
