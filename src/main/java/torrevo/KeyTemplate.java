/*
 * A protobuf message describing how a new key is made: the key manager's type URL (field 1), the
 * serialized key format (field 2) and the output prefix type kept as its number (field 3). Static
 * setters take the message first and reject null strings and bytes through getClass(); getters
 * return stored values, converting the prefix number with OutputPrefixType.forNumber.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

/** What a new key is made from: the key manager's type URL, its key format and the output prefix. */
public final class KeyTemplate extends C_2 {
    public static final int TYPE_URL_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    public static final int OUTPUT_PREFIX_TYPE_FIELD_NUMBER = 3;
    private static final KeyTemplate DEFAULT_INSTANCE = new KeyTemplate();
    private String typeUrl_ = "";
    private k_2 value_ = k_2.K;
    /**
     * Kept as a raw int: 0 by default reads back as UNKNOWN_PREFIX, and a number outside 0 to 4 as
     * UNRECOGNIZED.
     */
    private int outputPrefixType_;

    static {
        C_2.m(KeyTemplate.class, DEFAULT_INSTANCE);
    }

    public static z_2 newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static void setTypeUrl(KeyTemplate message, String typeUrl) {
        // A null typeUrl throws NullPointerException before the field changes.
        typeUrl.getClass();
        message.typeUrl_ = typeUrl;
    }

    public static void setValue(KeyTemplate message, k_2 value) {
        value.getClass();
        message.value_ = value;
    }

    public static void setOutputPrefixType(KeyTemplate message, OutputPrefixType type) {
        // Stores type.number, so UNRECOGNIZED is written as -1; a null type throws
        // NullPointerException.
        message.outputPrefixType_ = type.number;
    }

    public final String getTypeUrl() {
        return typeUrl_;
    }

    public final k_2 getValue() {
        return value_;
    }

    public final OutputPrefixType getOutputPrefixType() {
        return OutputPrefixType.forNumber(outputPrefixType_);
    }

    @Override
    public final Object e(B_2 method) {
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"typeUrl_", "value_", "outputPrefixType_"}, KeyTemplate::new);
    }
}
