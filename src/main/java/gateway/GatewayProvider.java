package gateway;

/** Gives the utility provider access to the radios (Bluetooth, Wi-Fi, discovery). */
public interface GatewayProvider {
}
