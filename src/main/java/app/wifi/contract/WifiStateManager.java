package app.wifi.contract;

public interface WifiStateManager {
}
