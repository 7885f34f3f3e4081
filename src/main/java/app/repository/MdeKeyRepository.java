package app.repository;

/**
 * The cloud key repository of the account's own and family devices; closed with the service.
 */
public interface MdeKeyRepository extends DeviceRepository, platform.Releasable {
    void close();
}
