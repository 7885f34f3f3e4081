package app.registry;

/**
 * A store of devices or settings that a component is handed without knowing its class; each user
 * casts it to the repository it expects (LocalDeviceRepository, HubClient, ...).
 */
public interface Registry {
}
