/*
 * A protobuf message describing one key: its type URL (field 1), serialized key bytes (field 2)
 * and key material kind kept as its enum number (field 3). Setters are static and take the message
 * first; getters return the stored values, turning the number back through
 * RecordVersion.forNumber. getDefaultInstance is what KeyEntry.getKeyData returns when no KeyData
 * was set.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

/** A key: the type URL of its key manager, its serialized key and the kind of key material. */
public final class KeyData extends C_2 {
    public static final int TYPE_URL_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    public static final int KEY_MATERIAL_TYPE_FIELD_NUMBER = 3;
    private static final KeyData DEFAULT_INSTANCE = new KeyData();
    private String typeUrl_ = "";
    private k_2 value_ = k_2.K;
    /**
     * Kept as a raw int: 0 by default, which reads back as UNKNOWN_KEYMATERIAL, and any number
     * outside 0 to 4 reads back as UNRECOGNIZED.
     */
    private int keyMaterialType_;

    static {
        C_2.m(KeyData.class, DEFAULT_INSTANCE);
    }

    public static KeyData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static z_2 newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static void setTypeUrl(KeyData message, String typeUrl) {
        // A null typeUrl throws NullPointerException here, before the field changes; setValue does
        // the same.
        typeUrl.getClass();
        message.typeUrl_ = typeUrl;
    }

    public static void setValue(KeyData message, k_2 value) {
        value.getClass();
        message.value_ = value;
    }

    public static void setKeyMaterialType(KeyData message, RecordVersion type) {
        // Stores type.number, so passing UNRECOGNIZED stores -1, which getKeyMaterialType maps
        // back to UNRECOGNIZED; a null type throws NullPointerException.
        message.keyMaterialType_ = type.number;
    }

    public final String getTypeUrl() {
        return typeUrl_;
    }

    public final k_2 getValue() {
        return value_;
    }

    public final RecordVersion getKeyMaterialType() {
        return RecordVersion.forNumber(keyMaterialType_);
    }

    @Override
    public final Object e(B_2 method) {
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"typeUrl_", "value_", "keyMaterialType_"}, KeyData::new);
    }
}
