package app.repository;

/** The local-device configuration repository. */
public interface ConfigStore extends app.wifi.aware.IdentityConfig {
}
