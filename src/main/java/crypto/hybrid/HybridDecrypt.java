package crypto.hybrid;

import app.netutil.NetworkUtil;

import app.sharing.AwareTaskDispatcher;

import keyset.CipherPrimitive;
import crypto.PrimitiveEntry;
import keyset.KeyPrefix;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

/**
 * Presents the keyset held in an AwareTaskDispatcher as one CipherPrimitive. Encryption uses the
 * keyset's secondary entry and puts that entry's prefix in front of its ciphertext. Decryption
 * strips a 5-byte prefix and tries each entry cached under it, then tries every entry cached under
 * NO_PREFIX on the whole input, failing only when every attempt throws.
 */
public final class HybridDecrypt implements CipherPrimitive {
    /**
     * Set by HybridDecryptFactory.wrap; both methods read it, so it must be set before either is
     * called.
     */
    public AwareTaskDispatcher keysetHandle;

    @Override
    public final byte[] encrypt(byte[] input, byte[] associatedData) throws GeneralSecurityException {
        AwareTaskDispatcher awareTaskDispatcher = this.keysetHandle;
        // Output is prefix followed by ciphertext, for example a 5-byte prefix and a 40-byte
        // ciphertext give 45 bytes.
        return NetworkUtil.concatBytes(((PrimitiveEntry) awareTaskDispatcher.secondary).getPrefix(), ((CipherPrimitive) ((PrimitiveEntry) awareTaskDispatcher.secondary).primitive).encrypt(input, associatedData));
    }

    @Override
    public final byte[] decrypt(byte[] input, byte[] associatedData) throws GeneralSecurityException {
        AwareTaskDispatcher awareTaskDispatcher = this.keysetHandle;
        // Keys matching the 5-byte prefix are tried first, then the keys without a prefix.
        if (input.length > 5) {
            // Inputs of 5 bytes or fewer skip the prefixed keys; a 21-byte input splits into a
            // 5-byte prefix and a 16-byte payload.
            byte[] prefix = Arrays.copyOfRange(input, 0, 5);
            byte[] payload = Arrays.copyOfRange(input, 5, input.length);
            for (PrimitiveEntry keyEntry : (List<PrimitiveEntry>) awareTaskDispatcher.getCachedList(prefix)) {
                try {
                    // The first key that decrypts wins; a failure is logged and the next key with
                    // the same prefix is tried.
                    return ((CipherPrimitive) keyEntry.primitive).decrypt(payload, associatedData);
                } catch (GeneralSecurityException e) {
                    HybridDecryptFactory.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e.toString());
                }
            }
        }
        // The fallback gets the full input with no bytes removed, and its failures are dropped
        // without logging.
        for (PrimitiveEntry keyEntry : (List<PrimitiveEntry>) awareTaskDispatcher.getCachedList(KeyPrefix.NO_PREFIX)) {
            try {
                return ((CipherPrimitive) keyEntry.primitive).decrypt(input, associatedData);
            } catch (GeneralSecurityException e) {
            }
        }
        // Reached only after every prefixed and unprefixed key has thrown, or when no key is
        // cached under either.
        throw new GeneralSecurityException("decryption failed");
    }
}
