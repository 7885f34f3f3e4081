/*
 * Maps key URIs to Android Keystore aliases, creates AES-GCM keys there and wraps stored secret
 * keys in KeysetAead. Each method turns the URI into an alias with alias(). hasKey and getAead
 * load a fresh KeyStore instance on every call, while the static generateKey goes through a
 * KeyGenerator bound to the same provider, so a key it creates is then seen by hasKey and getAead.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import crypto.KeysetAead;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Master keys in the Android Keystore, named by "android-keystore://alias" URIs. Where the
 * platform has no Android Keystore, every call fails with a GeneralSecurityException.
 */
public final class KeystoreClient {
    public static final String PREFIX = "android-keystore://";

    public static String alias(String keyUri) {
        return keyUri.startsWith(PREFIX) ? keyUri.substring(PREFIX.length()) : keyUri;
    }

    private static KeyStore keyStore() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            // The keystore must be loaded before use; an IOException is rethrown as
            // GeneralSecurityException so that callers handle a single exception type.
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        return keyStore;
    }

    public boolean hasKey(String keyUri) throws GeneralSecurityException {
        return keyStore().containsAlias(alias(keyUri));
    }

    /** Creates a 256-bit AES-GCM key under the URI's alias. */
    public static void generateKey(String keyUri) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(alias(keyUri), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        generator.generateKey();
    }

    public KeysetAead getAead(String keyUri) throws GeneralSecurityException {
        KeyStore.Entry entry = keyStore().getEntry(alias(keyUri), null);
        // A missing alias gives a null entry, and it fails here just like an entry that is not a
        // secret key.
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            throw new GeneralSecurityException("no secret key under " + keyUri);
        }
        SecretKey key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        return new KeysetAead(key);
    }
}
