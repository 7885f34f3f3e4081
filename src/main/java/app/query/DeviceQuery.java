package app.query;

// PLACEHOLDER H9
public class DeviceQuery {
}
