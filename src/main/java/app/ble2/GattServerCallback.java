package app.ble2;

public class GattServerCallback {
}
