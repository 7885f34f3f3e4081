// Stand-in for the phone maker's com.samsung.android.security.keystore.AttestationUtils. It behaves as
// a device without the maker's attestation key: no key pair is made, so no certificate chain is stored.
package com.samsung.android.security.keystore;

import java.security.GeneralSecurityException;

public class AttestationUtils {
    public void generateKeyPair(String alias, byte[] challenge) throws GeneralSecurityException {
        throw new GeneralSecurityException("no maker attestation key on this device");
    }
}
