package module;

import app.device.DeviceRepository;

import ble.BleConnector;

import repository.AppRepositories;

import scan.ScanRepository;

import security.KeyRepository;

import store.PeerStore;

import usecase.LazyFactory;

import viewmodel.ScanEventSource;

/**
 * The parts the discovery response side shares. scanRepository and bleConnector are made by the
 * service when first needed; the key repository and peer store exist from the start.
 */
public final class ResponseModule {
    public final AppRepositories repositories;
    public final DeviceRepository deviceRepository;
    public final ScanEventSource scanEvents;
    public final ScanEventSource scanStates;
    public final LazyFactory policyFactory;
    public final LazyFactory contextFactory;
    public final KeyRepository keyRepository;
    public final PeerStore peerStore = new PeerStore();
    public ScanRepository scanRepository;
    public BleConnector bleConnector;

    public ResponseModule(AppRepositories repositories, DeviceRepository deviceRepository, ScanEventSource scanEvents,
            ScanEventSource scanStates, LazyFactory policyFactory, LazyFactory contextFactory) {
        this.repositories = repositories;
        this.deviceRepository = deviceRepository;
        this.scanEvents = scanEvents;
        this.scanStates = scanStates;
        this.policyFactory = policyFactory;
        this.contextFactory = contextFactory;
        this.keyRepository = new KeyRepository(repositories);
    }
}
