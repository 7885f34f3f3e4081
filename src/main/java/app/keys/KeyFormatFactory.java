package app.keys;

import com.google.crypto.tink.shaded.protobuf.I_2;
import com.google.crypto.tink.shaded.protobuf.Y_2;
import com.google.crypto.tink.shaded.protobuf.k_2;

import java.security.GeneralSecurityException;

/**
 * Makes new keys of one key type from a serialized key format.
 */
public abstract class KeyFormatFactory {
    public abstract Y_2 parseKeyFormat(k_2 serializedFormat) throws I_2;

    public abstract void validateKeyFormat(Y_2 format) throws GeneralSecurityException;

    public abstract Object createKey(Y_2 format) throws GeneralSecurityException;
}
