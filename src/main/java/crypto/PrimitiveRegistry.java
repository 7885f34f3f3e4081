/*
 * Process-wide tables that map a key type URL to its key type and a primitive class to its
 * wrapper. register and registerWrapper change the maps under the class lock and refuse to replace
 * an entry with one of a different kind or factory class. Lookups read the concurrent maps without
 * that lock. getPrimitive checks that the registered type produces the requested class before
 * building from serialized bytes. newKeyData also requires that the URL was registered with new
 * keys allowed.
 */
package crypto;

import com.google.crypto.tink.shaded.protobuf.z_2;
import keyset.WrapperFactory;
import keytypes.CipherKeyType;
import torrevo.KeyData;
import torrevo.KeyTemplate;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered key types (by type URL) and primitive wrappers (by primitive class).
 */
public final class PrimitiveRegistry {
    public static final Map<String, CipherKeyType> keyTypes = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> newKeyAllowed = new ConcurrentHashMap<>();
    public static final Map<Class, PrimitiveWrapper> primitiveWrappers = new ConcurrentHashMap<>();

    private PrimitiveRegistry() {
    }

    public static synchronized void register(CipherKeyType keyType, boolean allowNewKeys) throws GeneralSecurityException {
        String url = keyType.getKeyType();
        CipherKeyType existing = keyTypes.get(url);
        // Registering a URL again with the same kind replaces both the entry and its allow flag; a
        // different kind throws and leaves both maps untouched.
        if (existing != null && existing.kind != keyType.kind) {
            throw new GeneralSecurityException("typeUrl (" + url + ") is already registered with another key type");
        }
        keyTypes.put(url, keyType);
        newKeyAllowed.put(url, allowNewKeys);
    }

    public static synchronized void registerWrapper(WrapperFactory factory) throws GeneralSecurityException {
        PrimitiveWrapper existing = primitiveWrappers.get(factory.wrappedClass());
        // The match is by factory class, so a new instance of the same factory class quietly
        // replaces the registered one.
        if (existing != null && !existing.factory.getClass().equals(factory.getClass())) {
            throw new GeneralSecurityException("a different wrapper is already registered for " + factory.wrappedClass());
        }
        primitiveWrappers.put(factory.wrappedClass(), new PrimitiveWrapper(factory));
    }

    /** The class of the primitives that the wrapper for cls takes, or null when none is registered. */
    public static Class getInputPrimitive(Class cls) {
        PrimitiveWrapper wrapper = primitiveWrappers.get(cls);
        return wrapper == null ? null : wrapper.getInputPrimitiveClass();
    }

    private static CipherKeyType keyType(String typeUrl) throws GeneralSecurityException {
        CipherKeyType keyType = keyTypes.get(typeUrl);
        if (keyType == null) {
            throw new GeneralSecurityException("No key manager found for key type " + typeUrl);
        }
        return keyType;
    }

    public static Object getPrimitive(String typeUrl, com.google.crypto.tink.shaded.protobuf.k_2 serializedKey, Class primitiveClass) throws GeneralSecurityException {
        CipherKeyType keyType = keyType(typeUrl);
        // The requested class must be the key type's primitive class or a supertype of it; asking
        // for a subclass fails.
        if (!primitiveClass.isAssignableFrom(keyType.getPrimitiveClass())) {
            throw new GeneralSecurityException("Primitive type " + primitiveClass.getName() + " not supported by key manager for " + typeUrl);
        }
        return keyType.getPrimitive(serializedKey.l());
    }

    public static KeyData newKeyData(KeyTemplate template) throws GeneralSecurityException {
        String typeUrl = template.getTypeUrl();
        CipherKeyType keyType = keyType(typeUrl);
        // A URL missing from newKeyAllowed counts as false, though keyType has already thrown for
        // an unregistered URL.
        if (!Boolean.TRUE.equals(newKeyAllowed.get(typeUrl))) {
            throw new GeneralSecurityException("newKey-operation not permitted for key type " + typeUrl);
        }
        byte[] key = keyType.newKey(template.getValue().l());
        z_2 builder = KeyData.newBuilder();
        builder.c();
        KeyData.setTypeUrl((KeyData) builder.K, typeUrl);
        builder.c();
        KeyData.setValue((KeyData) builder.K, com.google.crypto.tink.shaded.protobuf.k_2.i(key, 0, key.length));
        builder.c();
        KeyData.setKeyMaterialType((KeyData) builder.K, keyType.keyMaterialType());
        return (KeyData) builder.a();
    }
}
