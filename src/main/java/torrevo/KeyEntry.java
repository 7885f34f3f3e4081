/*
 * A protobuf message for one key of a Keyset: its KeyData (field 1), status (field 2), key id
 * (field 3) and output prefix type (field 4). Entries are built through the static setters and
 * added with Keyset.addKey. Enums are stored as their numbers and turned back with forNumber on
 * read, and setStatus takes no status argument and always writes ENABLED.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

/** One key of a Keyset: its KeyData, status, id and output prefix type. */
public final class KeyEntry extends C_2 {
    public static final int KEY_DATA_FIELD_NUMBER = 1;
    public static final int STATUS_FIELD_NUMBER = 2;
    public static final int KEY_ID_FIELD_NUMBER = 3;
    public static final int OUTPUT_PREFIX_TYPE_FIELD_NUMBER = 4;
    private static final KeyEntry DEFAULT_INSTANCE = new KeyEntry();
    /**
     * Null until setKeyData; hasKeyData is the way to tell an unset key data apart, since
     * getKeyData then returns KeyData's default instance rather than null.
     */
    private KeyData keyData_;
    private int status_;
    /**
     * A signed 32-bit id, 0 by default; nothing here checks it against other keys.
     */
    private int keyId_;
    private int outputPrefixType_;

    static {
        C_2.m(KeyEntry.class, DEFAULT_INSTANCE);
    }

    public static z_2 newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static void setKeyData(KeyEntry message, KeyData keyData) {
        keyData.getClass();
        message.keyData_ = keyData;
    }

    /** Marks the key ENABLED. */
    public static void setStatus(KeyEntry message) {
        // Writes 1, the number of ENABLED.
        message.status_ = KeyStatusEnum.ENABLED.number;
    }

    public static void setKeyId(KeyEntry message, int keyId) {
        message.keyId_ = keyId;
    }

    public static void setOutputPrefixType(KeyEntry message, OutputPrefixType type) {
        message.outputPrefixType_ = type.number;
    }

    public final boolean hasKeyData() {
        return keyData_ != null;
    }

    public final KeyData getKeyData() {
        return keyData_ == null ? KeyData.getDefaultInstance() : keyData_;
    }

    public final KeyStatusEnum getStatus() {
        // A status of 0 reads back as UNKNOWN_STATUS; a number outside 0 to 3 as UNRECOGNIZED.
        return KeyStatusEnum.forNumber(status_);
    }

    public final int getKeyId() {
        return keyId_;
    }

    public final OutputPrefixType getOutputPrefixType() {
        return OutputPrefixType.forNumber(outputPrefixType_);
    }

    @Override
    public final Object e(B_2 method) {
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"keyData_", "status_", "keyId_", "outputPrefixType_"}, KeyEntry::new);
    }
}
