package pqc;

import params.AsymmetricKey;

/**
 * XMSS public key parameters: the tree parameters, the tree digest name, the public seed and the
 * root. The raw encoding is an optional 4-byte big-endian OID (when oid is non-zero), then root,
 * then seed.
 */
public class ConnectionTask extends AsymmetricKey {
    public final KeyParameterSet parameters;
    public final String name;
    public final int oid;
    public final byte[] seed;
    public final byte[] root;

    public ConnectionTask(KeyParameterSet parameters, String name, int oid, byte[] seed, byte[] root) {
        super(false);
        this.parameters = parameters;
        this.name = name;
        this.oid = oid;
        this.seed = seed.clone();
        this.root = root.clone();
    }

    public byte[] getEncoded() {
        int prefix = oid != 0 ? 4 : 0;
        byte[] out = new byte[prefix + root.length + seed.length];
        for (int i = 0; i < prefix; i++) {
            out[i] = (byte) (oid >>> (24 - 8 * i));
        }
        System.arraycopy(root, 0, out, prefix, root.length);
        System.arraycopy(seed, 0, out, prefix + root.length, seed.length);
        return out;
    }
}
