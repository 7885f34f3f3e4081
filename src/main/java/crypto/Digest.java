package crypto;

/**
 * A message digest fed byte by byte or in ranges.
 */
public interface Digest {
    String getAlgorithmName();

    int getDigestSize();

    void update(byte in);

    void update(byte[] in, int off, int len);

    /** Writes the digest at out[off] and resets; returns the number of bytes written. */
    int doFinal(byte[] out, int off);

    void reset();
}
