package engine;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

/** Creates JCE engines of one kind (ProfileInstallerHelper type 11: Cipher, others: Mac). */
public interface EngineFactory {
    /** Cipher engines. */
    EngineFactory CIPHER = new app.core.ProfileInstallerHelper(11);

    Object createEngine(String name, Provider providerOrNull) throws NoSuchAlgorithmException, NoSuchPaddingException;

    /** An engine of the platform's default provider. */
    default Object getInstance(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return createEngine(name, null);
    }
}
