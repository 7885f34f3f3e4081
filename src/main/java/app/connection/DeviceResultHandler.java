package app.connection;

// PLACEHOLDER H9
public class DeviceResultHandler {
}
