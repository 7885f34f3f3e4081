package app.ble;

public class GattTransport {
}
