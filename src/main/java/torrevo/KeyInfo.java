/*
 * A protobuf message summarizing a keyset without key material: the primary key id (field 1) and a
 * repeated list of Entry messages (field 2). addEntry builds an Entry from plain values and
 * appends it, and getEntry reads the first one back. Entry keeps type URL, status, key id and
 * output prefix type, with enums stored as numbers and converted through forNumber on read.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What can be shown of a keyset without its key material: the primary key id and one Entry per key. */
public final class KeyInfo extends C_2 {
    public static final int PRIMARY_KEY_ID_FIELD_NUMBER = 1;
    public static final int KEY_INFO_FIELD_NUMBER = 2;
    private static final KeyInfo DEFAULT_INSTANCE = new KeyInfo();
    private int primaryKeyId_;
    /**
     * Starts as the shared immutable empty list; adding to it directly would throw
     * UnsupportedOperationException, so addEntry swaps in an ArrayList first.
     */
    private List keyInfo_ = Collections.emptyList();

    static {
        C_2.m(KeyInfo.class, DEFAULT_INSTANCE);
    }

    public static z_2 newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static void setPrimaryKeyId(KeyInfo message, int keyId) {
        message.primaryKeyId_ = keyId;
    }

    /** Adds the entry of one key. */
    public static void addEntry(KeyInfo message, String typeUrl, KeyStatusEnum status, int keyId, OutputPrefixType outputPrefixType) {
        // Entry is nested here, so its private fields are set directly; a null status or
        // outputPrefixType throws NullPointerException on reading .number.
        Entry entry = new Entry();
        entry.typeUrl_ = typeUrl;
        entry.status_ = status.number;
        entry.keyId_ = keyId;
        entry.outputPrefixType_ = outputPrefixType.number;
        // The copy happens only while the list is not yet an ArrayList, so later calls reuse it
        // and entries keep their call order: after two addEntry calls getEntry still returns the
        // first.
        if (!(message.keyInfo_ instanceof ArrayList)) {
            message.keyInfo_ = new ArrayList(message.keyInfo_);
        }
        message.keyInfo_.add(entry);
    }

    /** The entry of the first key. */
    public final Entry getEntry() {
        // Throws IndexOutOfBoundsException when no entry has been added, as on the default
        // instance.
        return (Entry) keyInfo_.get(0);
    }

    @Override
    public final Object e(B_2 method) {
        // Entry.class follows keyInfo_, the repeated field whose elements are Entry messages.
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"primaryKeyId_", "keyInfo_", Entry.class}, KeyInfo::new);
    }

    /** One key: its type URL, status, id and output prefix type. */
    public static final class Entry extends C_2 {
        public static final int TYPE_URL_FIELD_NUMBER = 1;
        public static final int STATUS_FIELD_NUMBER = 2;
        public static final int KEY_ID_FIELD_NUMBER = 3;
        public static final int OUTPUT_PREFIX_TYPE_FIELD_NUMBER = 4;
        private static final Entry DEFAULT_INSTANCE = new Entry();
        private String typeUrl_ = "";
        private int status_;
        private int keyId_;
        private int outputPrefixType_;

        static {
            C_2.m(Entry.class, DEFAULT_INSTANCE);
        }

        public final String getTypeUrl() {
            return typeUrl_;
        }

        public final KeyStatusEnum getStatus() {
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
            return dispatch(method, DEFAULT_INSTANCE, new Object[]{"typeUrl_", "status_", "keyId_", "outputPrefixType_"}, Entry::new);
        }
    }
}
