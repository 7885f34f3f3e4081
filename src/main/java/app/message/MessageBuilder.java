package app.message;

import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.message.attr.AuthAttributeType;

import java.util.EnumMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * A cipher request: the attributes to encrypt or decrypt together, with the session's IV and key.
 * Plain byte arrays put here are encrypted; bytes received in a protobuf field, or set, are
 * decrypted. The cloud key (with the peer's device type) is used unless the request uses the
 * pre-shared key.
 */
public final class MessageBuilder {
    /** Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; 0 while no attribute is added. */
    public int mode;
    public final EnumMap values = new EnumMap(AuthAttributeType.class);
    public final byte[] iv;
    public final SecretKey key;
    public final boolean cloudKey;
    public DeviceType deviceType;

    public MessageBuilder(byte[] iv, SecretKey key, boolean cloudKey) {
        this.iv = iv;
        this.key = key;
        this.cloudKey = cloudKey;
    }

    public static MessageBuilder create(SecurityContext context, boolean cloudKey) {
        return new MessageBuilder(context.iv != null ? context.iv : SecurityContext.EMPTY_BYTES, context.symmetricKey, cloudKey);
    }

    /** Adds a plain value to encrypt. */
    public final MessageBuilder put(AuthAttributeType type, byte[] value) {
        return add(Cipher.ENCRYPT_MODE, type, value);
    }

    /** Adds an encrypted value received in a protobuf field, to decrypt. */
    public final MessageBuilder put(AuthAttributeType type, com.google.protobuf.l_2 value) {
        return add(Cipher.DECRYPT_MODE, type, value.toByteArray());
    }

    /** Adds an encrypted value to decrypt. */
    public final MessageBuilder set(AuthAttributeType type, byte[] value) {
        return add(Cipher.DECRYPT_MODE, type, value);
    }

    private MessageBuilder add(int mode, AuthAttributeType type, byte[] value) {
        this.mode = mode;
        values.put(type, value);
        return this;
    }

    public final MessageBuilder build() {
        return this;
    }
}
