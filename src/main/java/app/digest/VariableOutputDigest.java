package app.digest;

/**
 * SHAKE128 or SHAKE256 (the default): an extendable-output sponge. The plain digest size is twice
 * the security strength.
 */
public class VariableOutputDigest extends VariableSizeDigest {

    public VariableOutputDigest() {
        this(256);
    }

    public VariableOutputDigest(int bits) {
        super(checked(bits), 1);
    }

    private static int checked(int bits) {
        if (bits != 128 && bits != 256) {
            throw new IllegalArgumentException("'bitLength' " + bits + " not supported for SHAKE");
        }
        return bits;
    }

    @Override
    public String getAlgorithmName() {
        return "SHAKE" + bits;
    }

    @Override
    public int getDigestSize() {
        return bits / 4;
    }

    /** Writes len output bytes at out[off] and resets. */
    public int doFinal(byte[] out, int off, int len) {
        return squeeze(out, off, len);
    }
}
