package factory;

import config.SettingsSource;

import device.NetworkPolicyRepository;

import repository.AppRepositories;

import settings.SettingsRepository;

/** The data sources of the connection use cases, each made once on first use. */
public final class DataSources {
    public final AppRepositories repositories;
    private SettingsRepository settings;
    private NetworkPolicyRepository networkPolicy;

    public DataSources(AppRepositories repositories) {
        this.repositories = repositories;
    }

    public synchronized SettingsSource settingsSource() {
        if (settings == null) {
            settings = new SettingsRepository(repositories);
        }
        return settings;
    }

    public synchronized NetworkPolicyRepository networkPolicyRepository() {
        if (networkPolicy == null) {
            networkPolicy = new NetworkPolicyRepository();
        }
        return networkPolicy;
    }
}
