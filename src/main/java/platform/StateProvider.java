package platform;

/**
 * Marks a holder of the device's connection state; LocalDeviceRepository reads it through the
 * concrete state class.
 */
public interface StateProvider {
}
