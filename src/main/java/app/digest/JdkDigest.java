package app.digest;

import crypto.Digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest computed by the platform's MessageDigest of the same standard name.
 */
public class JdkDigest implements Digest {
    public final String name;
    /** Message schedule buffer; the platform digest keeps its own, so this is only sized. */
    public int[] words;
    private final MessageDigest digest;

    public JdkDigest(String name) {
        this.name = name;
        try {
            this.digest = MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(name + " not available", e);
        }
    }

    @Override
    public String getAlgorithmName() {
        return name;
    }

    @Override
    public int getDigestSize() {
        return digest.getDigestLength();
    }

    @Override
    public void update(byte in) {
        digest.update(in);
    }

    @Override
    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    @Override
    public int doFinal(byte[] out, int off) {
        byte[] result = digest.digest();
        System.arraycopy(result, 0, out, off, result.length);
        return result.length;
    }

    @Override
    public void reset() {
        digest.reset();
    }
}
