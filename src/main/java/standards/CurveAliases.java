package standards;

import java.util.Hashtable;

/**
 * Other names of the registered curves (NIST and X9.62 names), mapped to the registry name.
 */
public final class CurveAliases {
    public static final Hashtable<String, String> aliases = new Hashtable<>();

    static {
        aliases.put("p-224", "secp224r1");
        aliases.put("p-256", "secp256r1");
        aliases.put("prime256v1", "secp256r1");
        aliases.put("p-384", "secp384r1");
        aliases.put("p-521", "secp521r1");
    }

    private CurveAliases() {
    }
}
