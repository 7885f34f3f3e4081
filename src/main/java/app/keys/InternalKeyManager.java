package app.keys;

import torrevo.RecordVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * A key type: its type URL, the kind of key material, the primitives it makes (keyed by primitive
 * class) and the factory for new keys.
 */
public abstract class InternalKeyManager {
    public final Map<Class, Object> primitiveFactories = new HashMap<>();

    public abstract String getKeyType();

    public abstract RecordVersion keyMaterialType();

    public abstract KeyFormatFactory keyFactory();
}
