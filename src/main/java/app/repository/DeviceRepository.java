package app.repository;

/** Resolves discovered devices against the account's cloud devices (CloudMdeRepository). */
public interface DeviceRepository {
}
