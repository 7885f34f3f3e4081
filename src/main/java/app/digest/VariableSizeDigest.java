/*
 * Input bytes are buffered into a block of rate bytes. Each full block is XORed into the 25-lane
 * state and permuted. squeeze pads the partial block, absorbs it and reads output from the lanes,
 * permuting again whenever more than a rate of output is wanted. The state is reset after each
 * squeeze, so one instance can hash message after message, but it has no synchronization.
 */
package app.digest;

import crypto.Digest;

/**
 * SHA-3 (FIPS 202) with a 224, 256, 384 or 512 bit output, built on the Keccak-f[1600] sponge.
 * VariableOutputDigest reuses the sponge for SHAKE.
 */
public class VariableSizeDigest implements Digest {
    /**
     * Indexed by round 0-23 in permute; each round XORs its value into lane 0 as its last step.
     */
    private static final long[] RC = {
        0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
        0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
        0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
        0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
        0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
        0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L};
    /**
     * Rotation amount for the lane at index x + 5*y, applied before lanes are moved.
     */
    private static final int[] ROT = {0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25, 39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14};

    /**
     * Output size in bits for SHA-3, security strength for SHAKE; rate and digest size both derive
     * from it.
     */
    public final int bits;
    /** Domain separation and padding byte: 0x06 for SHA-3, 0x1F for SHAKE. */
    protected final int pad;
    /**
     * Bytes absorbed per permutation: 200 minus twice the output size in bytes. For example,
     * SHA3-256 gives 200 - 64 = 136, SHA3-512 gives 72 and SHAKE128 gives 168.
     */
    protected final int rate;
    /**
     * The 1600-bit state as 25 little-endian 64-bit lanes, lane (x, y) at index x + 5*y.
     */
    private final long[] state = new long[25];
    private final byte[] block;
    /**
     * Next free slot in block. update absorbs as soon as it reaches rate, so between calls it
     * stays below rate.
     */
    private int blockPos;

    public VariableSizeDigest(int bits) {
        this(bits, 0);
    }

    /** kind 0 is SHA-3; other kinds are the SHAKE sponge of VariableOutputDigest. */
    public VariableSizeDigest(int bits, int kind) {
        if (kind == 0 && bits != 224 && bits != 256 && bits != 384 && bits != 512) {
            throw new IllegalArgumentException("'bitLength' " + bits + " not supported for SHA-3");
        }
        this.bits = bits;
        this.pad = kind == 0 ? 0x06 : 0x1F;
        this.rate = 200 - bits / 4;
        this.block = new byte[rate];
    }

    @Override
    public String getAlgorithmName() {
        return "SHA3-" + bits;
    }

    @Override
    public int getDigestSize() {
        return bits / 8;
    }

    @Override
    public void update(byte in) {
        block[blockPos++] = in;
        // Absorbing the moment the block fills keeps blockPos below rate, which squeeze needs when
        // it writes the pad byte at block[blockPos].
        if (blockPos == rate) {
            absorbBlock();
        }
    }

    @Override
    public void update(byte[] in, int off, int len) {
        // Feeds one byte at a time, so any split of the input gives the same digest as a single
        // call.
        for (int i = 0; i < len; i++) {
            update(in[off + i]);
        }
    }

    @Override
    public int doFinal(byte[] out, int off) {
        return squeeze(out, off, getDigestSize());
    }

    /** Pads, then squeezes len bytes into out and resets. */
    protected int squeeze(byte[] out, int off, int len) {
        // Zeroes the unused tail. Bytes from an earlier message can remain there, because reset
        // only rewinds blockPos.
        for (int i = blockPos; i < rate; i++) {
            block[i] = 0;
        }
        block[blockPos] ^= (byte) pad;
        // With one byte free (blockPos = rate - 1), both XORs hit the same byte, giving pad |
        // 0x80, e.g. 0x86 for SHA-3.
        block[rate - 1] ^= (byte) 0x80;
        absorbBlock();
        int done = 0;
        while (true) {
            for (int i = 0; i < rate && done < len; i++, done++) {
                // Byte i comes from lane i >> 3 at shift 8*(i & 7); for example, i = 9 is bits
                // 8-15 of lane 1.
                out[off + done] = (byte) (state[i >> 3] >>> ((i & 7) << 3));
            }
            if (done >= len) {
                break;
            }
            // Runs only when more than rate bytes are asked for: SHAKE128 asked for 200 bytes
            // takes 168, permutes once, then takes the last 32.
            permute();
        }
        reset();
        return len;
    }

    @Override
    public void reset() {
        java.util.Arrays.fill(state, 0L);
        blockPos = 0;
    }

    private void absorbBlock() {
        for (int i = 0; i < rate; i++) {
            // Same little-endian lane layout as the read in squeeze, so absorbing and output
            // agree.
            state[i >> 3] ^= (block[i] & 0xffL) << ((i & 7) << 3);
        }
        blockPos = 0;
        permute();
    }

    private void permute() {
        long[] a = state;
        long[] c = new long[5];
        long[] b = new long[25];
        for (int round = 0; round < 24; round++) {
            for (int x = 0; x < 5; x++) {
                // Parity of each column across the five rows.
                c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
            }
            for (int x = 0; x < 5; x++) {
                long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
                for (int y = 0; y < 25; y += 5) {
                    a[y + x] ^= d;
                }
            }
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    // Rotates lane (x, y) by ROT and moves it to (y, 2x + 3y mod 5). Writing into
                    // b keeps every lane readable until it has been moved.
                    b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROT[x + 5 * y]);
                }
            }
            for (int y = 0; y < 25; y += 5) {
                for (int x = 0; x < 5; x++) {
                    // Each lane is combined with the NOT of its right neighbour ANDed with the
                    // next one along the row. Reading from b leaves the row's inputs intact while
                    // a is rewritten.
                    a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
                }
            }
            a[0] ^= RC[round];
        }
    }
}
