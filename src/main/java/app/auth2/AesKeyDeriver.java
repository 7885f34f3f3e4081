/*
 * Derives an AES key for one peer on demand. When called, it hex-encodes the peer envelope's
 * payload as the password and runs PBKDF2 with HMAC-SHA256 over a salt built from the key index
 * and the caller's salt. The result is returned as an AES SecretKeySpec.
 */
package app.auth2;

import java.util.concurrent.Callable;

import javax.crypto.spec.SecretKeySpec;

import app.mde.device.Envelope;
import app.util.StringUtil;
import auth.token.SharedKeyRepository;

public final class AesKeyDeriver implements Callable {
    public final KeyManager manager;
    public final Envelope peer;
    public final byte[] salt;
    public final int keyIndex;

    public AesKeyDeriver(KeyManager keyManager, Envelope envelope, byte[] saltBytes, int index) {
        this.manager = keyManager;
        this.peer = envelope;
        this.salt = saltBytes;
        this.keyIndex = index;
    }

    @Override
    public final Object call() {
        KeyManager keyManager = this.manager;
        Envelope envelope = this.peer;
        byte[] secret = this.salt;
        int keyIndex = this.keyIndex;
        SharedKeyRepository sharedKeyRepository = keyManager.sharedKeyRepository;
        sharedKeyRepository.getClass();
        String secretHex = StringUtil.toHex(envelope.payload);
        // Salt layout: key index byte followed by at most 16 bytes of the given salt
        byte[] salt = new byte[17];
        salt[0] = (byte) (keyIndex & 255);
        byte[] source = secret;
        int remaining = 16;
        // A salt shorter than 16 bytes leaves the trailing salt bytes zero, and a longer one is
        // cut to 16 bytes. For example, index 258 gives a first byte of 2 (258 & 255).
        int count = Math.min(source.length, remaining);
        System.arraycopy(source, 0, salt, 1, count);
        byte[] derivedKey = SharedKeyRepository.deriveKey(secretHex, "PBKDF2WithHmacSHA256", salt);
        return new SecretKeySpec(derivedKey, "AES");
    }
}
