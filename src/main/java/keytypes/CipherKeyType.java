package keytypes;

import crypto.KeysetAead;
import keyset.CipherPrimitive;
import torrevo.RecordVersion;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric key type whose keys give a CipherPrimitive. Kind 9 is AES-GCM: a serialized key is
 * the AesGcmKey message (field 1 version, field 3 key value) and a key format the AesGcmKeyFormat
 * message (field 2 key size in bytes).
 */
public final class CipherKeyType {
    public final int kind;

    public CipherKeyType(int kind) {
        this.kind = kind;
    }

    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesGcmKey";
    }

    public Class getPrimitiveClass() {
        return CipherPrimitive.class;
    }

    public RecordVersion keyMaterialType() {
        return RecordVersion.SYMMETRIC;
    }

    public Object getPrimitive(byte[] serializedKey) throws GeneralSecurityException {
        byte[] key = readField(serializedKey, 3);
        if (key == null || (key.length != 16 && key.length != 32)) {
            throw new GeneralSecurityException("invalid AES-GCM key");
        }
        return new KeysetAead(new SecretKeySpec(key, "AES"));
    }

    /** A new serialized key for the serialized format; the size defaults to 32 bytes. */
    public byte[] newKey(byte[] serializedFormat) throws GeneralSecurityException {
        int size = 32;
        if (serializedFormat.length >= 2 && serializedFormat[0] == 0x10) {
            size = serializedFormat[1];
        }
        if (size != 16 && size != 32) {
            throw new GeneralSecurityException("invalid AES-GCM key size: " + size);
        }
        byte[] key = new byte[size];
        new SecureRandom().nextBytes(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1a);
        out.write(size);
        out.write(key, 0, size);
        return out.toByteArray();
    }

    /** The bytes of a length-delimited field, or null when absent. */
    private static byte[] readField(byte[] message, int field) {
        int pos = 0;
        while (pos < message.length) {
            int tag = message[pos++] & 0xff;
            int wire = tag & 7;
            if (wire == 0) {
                while (pos < message.length && (message[pos++] & 0x80) != 0) {
                    // skip varint bytes
                }
            } else if (wire == 2 && pos < message.length) {
                int len = message[pos++] & 0x7f;
                if (pos + len > message.length) {
                    return null;
                }
                if (tag >>> 3 == field) {
                    byte[] value = new byte[len];
                    System.arraycopy(message, pos, value, 0, len);
                    return value;
                }
                pos += len;
            } else {
                return null;
            }
        }
        return null;
    }
}
