package app.store;

public interface DeviceStore {
}
