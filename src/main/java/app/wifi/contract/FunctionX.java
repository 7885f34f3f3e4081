package app.wifi.contract;

/** Wi-Fi Aware state callback. */
public interface FunctionX {
}
