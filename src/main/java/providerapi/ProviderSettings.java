package providerapi;

public interface ProviderSettings {
}
