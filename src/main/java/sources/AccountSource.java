package sources;

/**
 * The cloud account's device source (CloudMdeRepository, handed over as the DeviceResolver);
 * LocalDeviceRepository casts it back to read the account id and family keys.
 */
public interface AccountSource {
}
