/*
 * Wrapper factory that turns a keyset held in an AwareTaskDispatcher into one HybridDecrypt.
 * CipherPrimitive is both its input and its wrapped class, and HybridDecrypt writes failed
 * prefixed decryptions to its shared logger.
 */
package crypto.hybrid;

import app.sharing.AwareTaskDispatcher;

import keyset.CipherPrimitive;
import keyset.WrapperFactory;

import java.util.logging.Logger;

public final class HybridDecryptFactory implements WrapperFactory {
    public static final Logger logger = Logger.getLogger(HybridDecryptFactory.class.getName());

    @Override
    public final Class wrappedClass() {
        return CipherPrimitive.class;
    }

    @Override
    public final Class inputClass() {
        return CipherPrimitive.class;
    }

    @Override
    public final Object wrap(AwareTaskDispatcher awareTaskDispatcher) {
        // Each call makes a new HybridDecrypt bound to the given keyset, so no instance is shared
        // between keysets.
        HybridDecrypt hybridDecrypt = new HybridDecrypt();
        hybridDecrypt.keysetHandle = awareTaskDispatcher;
        return hybridDecrypt;
    }
}
