package app.identity;

public class BleDiscoveryCallbacks {
}
