package usecase;

/** Connects to a chosen peer with the BLE connector and the current settings. */
public final class ConnectUseCase {
    public final Object[] dependencies;

    public ConnectUseCase(Object... dependencies) {
        this.dependencies = dependencies;
    }
}
