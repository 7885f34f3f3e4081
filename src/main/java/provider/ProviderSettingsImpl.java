package provider;

public class ProviderSettingsImpl {
}
