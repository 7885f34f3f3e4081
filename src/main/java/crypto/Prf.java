/*
 * Computes the keyed hashes on one shared Digest, so concurrent calls on one instance would
 * interleave their updates.
 */
package crypto;

import app.digest.VariableOutputDigest;

/**
 * The keyed hash functions of XMSS (RFC 8391): digest(toByte(type, n) || key || input) cut to n
 * bytes, where type 0 is F, 1 is H, 2 is H_msg and 3 is PRF.
 */
public final class Prf {
    public final Digest digest;
    public final int digestSize;

    public Prf(Digest digest, int digestSize) {
        this.digest = digest;
        this.digestSize = digestSize;
    }

    public byte[] hash(int type, byte[] key, byte[] input) {
        // The type goes big-endian into the last two bytes and the rest stay zero; with n = 32 and
        // type 3, that is 31 zero bytes and then 0x03.
        byte[] prefix = new byte[digestSize];
        prefix[digestSize - 1] = (byte) type;
        prefix[digestSize - 2] = (byte) (type >>> 8);
        digest.update(prefix, 0, prefix.length);
        digest.update(key, 0, key.length);
        digest.update(input, 0, input.length);
        byte[] out = new byte[digestSize];
        if (digest instanceof VariableOutputDigest) {
            ((VariableOutputDigest) digest).doFinal(out, 0, digestSize);
        } else {
            // A fixed-size digest is computed in full and its first digestSize bytes are kept, so
            // digestSize must not exceed getDigestSize().
            byte[] full = new byte[digest.getDigestSize()];
            digest.doFinal(full, 0);
            System.arraycopy(full, 0, out, 0, digestSize);
        }
        return out;
    }

    public byte[] prf(byte[] key, byte[] address) {
        // Both lengths are checked before the digest is fed, so a bad argument throws without
        // leaving partial input in the shared digest.
        if (key.length != digestSize) {
            throw new IllegalArgumentException("wrong key length");
        }
        if (address.length != 32) {
            throw new IllegalArgumentException("wrong address length");
        }
        return hash(3, key, address);
    }
}
