package secureprefs;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import crypto.KeysetAead;
import keystore.KeystoreClient;

import java.security.GeneralSecurityException;

/**
 * The master key of the encrypted preferences, kept in the Android Keystore.
 */
public final class MasterKeyHandle {
    public static final String DEFAULT_ALIAS = "_androidx_security_master_key_";
    public static final KeyGenParameterSpec DEFAULT_SPEC = new KeyGenParameterSpec.Builder(DEFAULT_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build();

    public final String alias;

    private MasterKeyHandle(String alias) {
        this.alias = alias;
    }

    /** Returns the key for spec's alias, creating a 256-bit AES-GCM key when there is none. */
    public static MasterKeyHandle create(KeyGenParameterSpec spec) throws GeneralSecurityException {
        if (spec.getKeySize() != 256 || !java.util.Arrays.equals(spec.getBlockModes(), new String[] {KeyProperties.BLOCK_MODE_GCM})) {
            throw new IllegalArgumentException("invalid key spec: a 256-bit AES-GCM key is required");
        }
        KeystoreClient client = new KeystoreClient();
        if (!client.hasKey(spec.getKeystoreAlias())) {
            KeystoreClient.generateKey(spec.getKeystoreAlias());
        }
        return new MasterKeyHandle(spec.getKeystoreAlias());
    }

    public KeysetAead getAead() throws GeneralSecurityException {
        return new KeystoreClient().getAead(alias);
    }
}
