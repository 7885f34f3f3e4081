package app.wifi.contract;

/** Turns Wi-Fi on for the transports that need it. */
public interface WifiStateManager extends app.aware.AwareEnvironment {
}
