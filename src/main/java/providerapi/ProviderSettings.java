package providerapi;

/** Settings of the crypto provider. */
public interface ProviderSettings {
}
