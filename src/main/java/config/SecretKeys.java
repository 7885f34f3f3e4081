package config;

/** Key material the hashing helpers use. */
public final class SecretKeys {
    /** Salt of the identifier hashes; it is not a secret, only fixes the hash domain. */
    public static final String HASH_KEY = "nearby-identity-hash";

    private SecretKeys() {
    }
}
