package ble;

import java.util.function.Consumer;
import java.util.function.Supplier;

import repository.AppRepositories;

/** Connects to peers over BLE with keys from keySupplier and reports each reached peer. */
public final class BleConnector {
    public final AppRepositories repositories;
    public final Consumer onConnected;
    public final Supplier keySupplier;

    public BleConnector(AppRepositories repositories, Consumer onConnected, Supplier keySupplier) {
        this.repositories = repositories;
        this.onConnected = onConnected;
        this.keySupplier = keySupplier;
    }
}
