package app.aware;

/** Wi-Fi state as the Wi-Fi Aware and P2P transports see it. */
public interface AwareEnvironment {
}
