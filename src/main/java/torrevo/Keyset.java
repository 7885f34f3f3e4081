/*
 * A protobuf message holding a list of KeyEntry messages (field 2) and the id of the primary one
 * (field 1). Keys are appended with addKey and read with getKeyList, getKeyCount and getKey;
 * parseFrom reads a whole keyset from bytes. e answers NEW_BUILDER itself with a KeysetBuilder,
 * which is what lets newBuilder cast its result.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.I_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A set of keys and the id of the primary one. */
public final class Keyset extends C_2 {
    public static final int PRIMARY_KEY_ID_FIELD_NUMBER = 1;
    public static final int KEY_FIELD_NUMBER = 2;
    private static final Keyset DEFAULT_INSTANCE = new Keyset();
    /**
     * Nothing here checks that this id matches the key id of any entry in key_.
     */
    private int primaryKeyId_;
    /**
     * Starts as the shared immutable empty list, replaced by an ArrayList copy on the first
     * addKey.
     */
    private List key_ = Collections.emptyList();

    static {
        C_2.m(Keyset.class, DEFAULT_INSTANCE);
    }

    public static KeysetBuilder newBuilder() {
        // The cast holds because e returns a KeysetBuilder for B_2.NEW_BUILDER.
        return (KeysetBuilder) DEFAULT_INSTANCE.d();
    }

    public static Keyset parseFrom(byte[] data, ExtensionRegistryLite registry) throws I_2 {
        return (Keyset) C_2.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static void setPrimaryKeyId(Keyset message, int keyId) {
        message.primaryKeyId_ = keyId;
    }

    public static void addKey(Keyset message, KeyEntry key) {
        // Rejects a null key with NullPointerException before the list is touched.
        key.getClass();
        // The copy is made only once; later adds reuse the ArrayList, so keys keep their insertion
        // order.
        if (!(message.key_ instanceof ArrayList)) {
            message.key_ = new ArrayList(message.key_);
        }
        message.key_.add(key);
    }

    public final int getPrimaryKeyId() {
        return primaryKeyId_;
    }

    public final List getKeyList() {
        // Returns the stored list itself, the immutable empty list before any addKey.
        return key_;
    }

    public final int getKeyCount() {
        return key_.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getKeyCount() - 1.
     */
    public final KeyEntry getKey(int index) {
        return (KeyEntry) key_.get(index);
    }

    @Override
    public final Object e(B_2 method) {
        // NEW_BUILDER is answered here and not by dispatch, so the builder has KeysetBuilder's
        // type; every other method goes to dispatch.
        if (method == B_2.NEW_BUILDER) {
            return new KeysetBuilder(DEFAULT_INSTANCE);
        }
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"primaryKeyId_", "key_", KeyEntry.class}, Keyset::new);
    }
}
