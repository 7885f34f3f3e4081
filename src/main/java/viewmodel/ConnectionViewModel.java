package viewmodel;

import advertise.AdvertiseRepository;

import android.os.Messenger;

import app.device.DeviceRepository;
import app.device3.ThreadPools;
import app.netutil.ServiceContainer;
import app.util.AppLog;

import cloud.CloudSyncRepository;

import common.GuardedReference;

import config.SettingsSource;

import contextutil.ContextRepository;

import core.AppRepositoriesImpl;

import device.NetworkPolicyRepository;

import observers.CallbackObserver;

import policy.VisibilityUseCase;

import repository.AppRepositories;

import scan.ScanRepository;
import scan.ScanSession;

import settings.SettingsRepository;

import usecase.ConnectionHandler;
import usecase.ConnectionWatcher;
import usecase.DiscoveryResponseUseCaseImpl;
import usecase.RequestUseCase;

/** What the connection service runs on: its use cases and the repositories they share. */
public final class ConnectionViewModel {
    public final DeviceRepository repository;
    public final DiscoveryResponseUseCaseImpl discoveryResponseUseCase;
    public final RequestUseCase connectionMonitor;
    public final ConnectionHandler connectionHandler;
    public final Object settingsRepository;
    public final Object contextRepository;
    public final NetworkPolicyRepository networkController;
    public final GuardedReference pendingRequest;
    public final ConnectionWatcher connectionWatcher;
    public final Object scanSession;
    public final Object advertiseRepository;
    public final Object cloudSyncRepository;
    public final Object gnssMonitor;
    public final ThreadPools schedulerProvider;
    public final VisibilityUseCase visibilityUseCase;
    public CallbackObserver switchObserver;

    public ConnectionViewModel(AppRepositories repositories, DiscoveryResponseUseCaseImpl responseUseCase, RequestUseCase requestUseCase,
            ConnectionHandler connectionHandler, DeviceRepository deviceRepository, SettingsSource settingsSource,
            ContextRepository settingsContextRepository, NetworkPolicyRepository networkPolicyRepository,
            GuardedReference pendingRequest, ConnectionWatcher connectionWatcher) {
        ServiceContainer container = repositories.container();
        this.repository = deviceRepository;
        this.discoveryResponseUseCase = responseUseCase;
        this.connectionMonitor = requestUseCase;
        this.connectionHandler = connectionHandler;
        this.settingsRepository = settingsSource;
        this.contextRepository = settingsContextRepository;
        this.networkController = networkPolicyRepository;
        this.pendingRequest = pendingRequest;
        this.connectionWatcher = connectionWatcher;
        this.scanSession = new ScanSession((ScanRepository) responseUseCase.scanSource);
        this.advertiseRepository = new AdvertiseRepository(repositories);
        this.cloudSyncRepository = new CloudSyncRepository(repositories);
        this.gnssMonitor = container.getEventBus();
        this.schedulerProvider = container.getPageStore();
        this.visibilityUseCase = new VisibilityUseCase((AppRepositoriesImpl) repositories, (SettingsRepository) settingsSource);
    }

    /**
     * Takes a client's transfer request to the peer sender: the client's messenger becomes the
     * pending request and the request waits in connectionMonitor until the connection side
     * serves it. A newer request for the same peer replaces the older one.
     */
    public void startTransfer(String sender, int type, int transType, int breakType, byte[] payload, Messenger messenger) {
        AppLog.info("ConnectionViewModel", "startTransfer", "type=" + type + ", transType=" + transType + ", breakType=" + breakType);
        synchronized (pendingRequest.lock) {
            pendingRequest.value = messenger;
        }
        if (!connectionMonitor.stopped) {
            connectionMonitor.requests.put(sender, new Object[]{type, transType, breakType, payload, messenger});
        }
    }
}
