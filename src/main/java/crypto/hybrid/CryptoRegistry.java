/*
 * Loading the class registers a CipherKeyType built with 9 and the HybridDecryptFactory wrapper
 * with PrimitiveRegistry. A GeneralSecurityException there becomes ExceptionInInitializerError, so
 * the class then fails to initialize.
 */
package crypto.hybrid;

import torrevo.ConfigEntry;

import crypto.PrimitiveRegistry;

import keytypes.CipherKeyType;

import java.security.GeneralSecurityException;

public abstract class CryptoRegistry {
    public static final int VERSION = 0;

    static {
        new CipherKeyType(9);
        int i = ConfigEntry.CONFIG_NAME_FIELD_NUMBER;
        try {
            PrimitiveRegistry.register(new CipherKeyType(9), true);
            PrimitiveRegistry.registerWrapper(new HybridDecryptFactory());
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
