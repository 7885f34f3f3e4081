package app.resource;

public interface DeviceResolver {
}
