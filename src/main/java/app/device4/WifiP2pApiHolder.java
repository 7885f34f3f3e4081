package app.device4;

public class WifiP2pApiHolder {
}
