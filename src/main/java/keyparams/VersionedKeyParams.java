/*
 * Serializes an HSS public key as a 4-byte big-endian level count followed by the LMS key's own
 * encoding.
 */
package keyparams;

import app.encoding.Encodable;
import params.AsymmetricKey;

/**
 * An HSS public key: the number of levels (version) and the top-level LMS key (content).
 */
public final class VersionedKeyParams extends AsymmetricKey implements Encodable {
    public final int version;
    public final SimpleKeyParams content;

    public VersionedKeyParams(int version, SimpleKeyParams content) {
        super(false);
        this.version = version;
        this.content = content;
    }

    @Override
    public byte[] getEncoded() {
        byte[] key = content.getEncoded();
        byte[] out = new byte[4 + key.length];
        // Most significant byte first; e.g. version 2 gives 00 00 00 02, and 256 gives 00 00 01
        // 00.
        out[0] = (byte) (version >>> 24);
        out[1] = (byte) (version >>> 16);
        out[2] = (byte) (version >>> 8);
        out[3] = (byte) version;
        System.arraycopy(key, 0, out, 4, key.length);
        return out;
    }
}
