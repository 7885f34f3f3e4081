package app.resource;

/** Resolves cloud devices. */
public interface DeviceResolver extends app.repository.DeviceRepository, app.repository.MdeKeyRepository {
}
