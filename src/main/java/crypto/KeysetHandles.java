package crypto;

import com.google.crypto.tink.shaded.protobuf.z_2;
import torrevo.KeyEntry;
import torrevo.KeyInfo;
import torrevo.Keyset;

import java.util.List;

/**
 * Keyset helpers.
 */
public final class KeysetHandles {
    /** Wire value of the ENABLED key status. */
    public static final int STATUS = 1;

    private KeysetHandles() {
    }

    /** The keyset's metadata without key material: primary id and, per key, type, status, id and prefix. */
    public static KeyInfo getKeysetInfo(Keyset keyset) {
        z_2 builder = KeyInfo.newBuilder();
        builder.c();
        KeyInfo.setPrimaryKeyId((KeyInfo) builder.K, keyset.getPrimaryKeyId());
        for (KeyEntry key : (List<KeyEntry>) keyset.getKeyList()) {
            builder.c();
            KeyInfo.addEntry((KeyInfo) builder.K, key.getKeyData().getTypeUrl(), key.getStatus(), key.getKeyId(), key.getOutputPrefixType());
        }
        return (KeyInfo) builder.a();
    }
}
