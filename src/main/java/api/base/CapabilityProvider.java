package api.base;

/**
 * Marks the provider of the local device's advertised capabilities (DeviceCapabilities).
 */
public interface CapabilityProvider {
}
