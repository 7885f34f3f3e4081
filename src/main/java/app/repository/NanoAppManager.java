package app.repository;

/** The context-hub nano app that scans BLE while the main processor sleeps. Without a context hub the default methods answer as a device without one. */
public interface NanoAppManager {
    default boolean isAvailable() {
        return false;
    }

    default boolean sendPacket(byte[] data) {
        return false;
    }

    default boolean sendMessage(byte[] data) {
        return sendPacket(data);
    }

    app.task.Task prepareNanoApp();

    app.reactive.Observable observePackets();

    V1.e_2 availability();
}
