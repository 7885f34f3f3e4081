/*
 * A protobuf message holding an encrypted keyset as bytes (field 2) and its KeyInfo in the clear
 * (field 3). Messages are filled through static setters that take the message first, read back
 * with getEncryptedKeyset, and read from bytes with parseFrom. The field names given to dispatch
 * in e follow field-number order.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.I_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

/** A keyset encrypted as a whole, with its KeyInfo in the clear. */
public final class EncryptedKeysetProto extends C_2 {
    public static final int ENCRYPTED_KEYSET_FIELD_NUMBER = 2;
    public static final int KEYSET_INFO_FIELD_NUMBER = 3;
    private static final EncryptedKeysetProto DEFAULT_INSTANCE = new EncryptedKeysetProto();
    private k_2 encryptedKeyset_ = k_2.K;
    /**
     * Null until setKeysetInfo is called.
     */
    private KeyInfo keysetInfo_;

    static {
        C_2.m(EncryptedKeysetProto.class, DEFAULT_INSTANCE);
    }

    public static z_2 newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static EncryptedKeysetProto parseFrom(byte[] data, ExtensionRegistryLite registry) throws I_2 {
        // Parsing goes through C_2.parseFrom against the default instance; malformed input
        // surfaces as I_2.
        return (EncryptedKeysetProto) C_2.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static void setEncryptedKeyset(EncryptedKeysetProto message, k_2 encryptedKeyset) {
        // getClass() throws NullPointerException on a null argument, so a null never reaches the
        // field; setKeysetInfo does the same.
        encryptedKeyset.getClass();
        message.encryptedKeyset_ = encryptedKeyset;
    }

    public static void setKeysetInfo(EncryptedKeysetProto message, KeyInfo keysetInfo) {
        keysetInfo.getClass();
        message.keysetInfo_ = keysetInfo;
    }

    public final k_2 getEncryptedKeyset() {
        return encryptedKeyset_;
    }

    @Override
    public final Object e(B_2 method) {
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"encryptedKeyset_", "keysetInfo_"}, EncryptedKeysetProto::new);
    }
}
