package app.message;

import app.message.attr.AuthAttributeType;

import java.util.EnumMap;

/**
 * The result of a cipher request: each attribute's encrypted or decrypted bytes.
 */
public final class AuthMessage {
    private static final byte[] EMPTY = new byte[0];

    public final EnumMap values = new EnumMap(AuthAttributeType.class);

    /** The attribute's bytes, or an empty array when the request did not hold it. */
    public final byte[] getAttribute(AuthAttributeType type) {
        byte[] value = (byte[]) values.get(type);
        return value != null ? value : EMPTY;
    }
}
