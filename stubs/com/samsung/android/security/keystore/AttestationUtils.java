// Stand-in for the phone maker's com.samsung.android.security.keystore.AttestationUtils. Without the
// maker's attestation key it generates the key pair the AOSP way: an EC signing key in AndroidKeyStore
// under the alias, attested with the given challenge, so that its certificate chain is stored there.
package com.samsung.android.security.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

public class AttestationUtils {
    public void generateKeyPair(String alias, byte[] challenge) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(challenge)
                .build());
        generator.generateKeyPair();
    }
}
