package keyparams;

import app.encoding.Encodable;
import params.AsymmetricKey;

import java.nio.ByteBuffer;

/**
 * An LMS public key: LMS type, LM-OTS type, the 16-byte identifier I and the root T[1]. Encoded
 * as u32 lmsType || u32 otsType || I || T[1].
 */
public final class SimpleKeyParams extends AsymmetricKey implements Encodable {
    public final int lmsType;
    public final int otsType;
    public final byte[] identifier;
    public final byte[] root;

    public SimpleKeyParams(int lmsType, int otsType, byte[] identifier, byte[] root) {
        super(false);
        this.lmsType = lmsType;
        this.otsType = otsType;
        this.identifier = identifier.clone();
        this.root = root.clone();
    }

    @Override
    public byte[] getEncoded() {
        return ByteBuffer.allocate(8 + identifier.length + root.length)
                .putInt(lmsType).putInt(otsType).put(identifier).put(root).array();
    }
}
