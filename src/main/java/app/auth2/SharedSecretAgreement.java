/*
 * Runs an ECDH key agreement when subscribed. It decodes the peer's X.509-encoded public key from
 * the context's shared secret and combines it with the private key of the context's identity key
 * pair. The resulting AES secret key is stored back in the context. On the sending side it also
 * stores a pin code made from that key, then reports success to the emitter. Any failure along the
 * way ends in a single error.
 */
package app.auth2;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

import app.mde.device.SecurityContext;
import emitters.ConnectionEmitter;
import app.task.AwaitableAction;
import app.util.AppLog;
import auth.token.SharedKeyRepository;

public final class SharedSecretAgreement implements AwaitableAction {
    public final KeyManager manager;
    public final SecurityContext request;
    public final boolean sender;

    public SharedSecretAgreement(KeyManager keyManager, SecurityContext context, boolean isSender) {
        this.manager = keyManager;
        this.request = context;
        this.sender = isSender;
    }

    @Override
    public final void subscribe(ConnectionEmitter emitter) {
        SecretKey agreedKey;
        KeyManager keyManager = this.manager;
        SecurityContext securityContext = this.request;
        boolean isSender = this.sender;
        SharedKeyRepository sharedKeyRepository = keyManager.sharedKeyRepository;
        KeyPair keyPair = securityContext.identityKeys;
        byte[] sharedSecret = securityContext.sharedSecret;
        sharedKeyRepository.getClass();
        // Missing inputs skip the agreement and end in the error below.
        if (keyPair == null || sharedSecret == null) {
            agreedKey = null;
        } else {
            PublicKey publicKey = null;
            try {
                KeyFactory keyFactory = null;
                // The key factory is created once and shared through the repository under its
                // lock.
                synchronized (sharedKeyRepository.lock) {
                    if (sharedKeyRepository.keyFactory == null) {
                        sharedKeyRepository.keyFactory = KeyFactory.getInstance("EC", sharedKeyRepository.getStore());
                    }
                    keyFactory = sharedKeyRepository.keyFactory;
                }
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(sharedSecret));
            } catch (Exception e) {
                AppLog.errorWithCause("SharedKeyRepository", "convertToPublicKey", e);
            }
            SecretKey secretKey = null;
            if (publicKey != null) {
                try {
                    KeyAgreement keyAgreement = null;
                    // The shared KeyAgreement holds state between init, doPhase and
                    // generateSecret, so all three run under the lock. Calling them outside the
                    // lock could let two agreements interleave on one instance.
                    synchronized (sharedKeyRepository.lock) {
                        if (sharedKeyRepository.keyAgreement == null) {
                            sharedKeyRepository.keyAgreement = KeyAgreement.getInstance("ECDH", sharedKeyRepository.getStore());
                        }
                        keyAgreement = sharedKeyRepository.keyAgreement;
                        keyAgreement.init(keyPair.getPrivate());
                        keyAgreement.doPhase(publicKey, true);
                        secretKey = keyAgreement.generateSecret("AES");
                    }
                    AppLog.debug("SharedKeyRepository", "createSecretKey", "complete");
                } catch (Exception e2) {
                    AppLog.errorWithCause("SharedKeyRepository", "createSecretKey", e2);
                }
            }
            agreedKey = secretKey;
        }
        if (agreedKey != null) {
            securityContext.symmetricKey = agreedKey;
            if (isSender) {
                securityContext.pinCode = sharedKeyRepository.createPinCode(agreedKey);
            }
            emitter.onSuccess(Boolean.TRUE);
            return;
        }
        emitter.onError(new IllegalStateException("fail to create SecretKey"));
    }
}
