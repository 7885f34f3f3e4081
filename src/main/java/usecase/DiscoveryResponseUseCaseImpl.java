package usecase;

import java.util.ArrayDeque;

import advertise.AdvertiseRepository;

import app.util.AppLog;

import base.SharedState;

import contextutil.ContextRepository;

import factory.DataSources;

import location.LocationRepository;

import peer.PeerValidator;
import peer.ResponseChannelImpl;

import policy.PolicyUseCase;

import repository.AppRepositories;

import response.ResponseChannel;
import response.ResponseMode;

import scan.ScanRepository;

import scanning.ScanSource;

import timing.TimeoutSpec;

import viewmodel.ScanEventSource;

/**
 * Answers nearby peers that discover this phone. The response level picks which messages are
 * answered; a raised level falls back to commands only once TimeoutSpec.DEFAULT has passed.
 */
public final class DiscoveryResponseUseCaseImpl {
    public static final ResponseMode DEFAULT = ResponseMode.NONE;
    /** Scan types stopped when memory runs low. */
    public static final int[] TRIM_SCAN_TYPES = {2, 4};

    public final AppRepositories repositories;
    public final DataSources dataSources;
    public final SharedState sharedState;
    public final PeerValidator peerValidator;
    public final PolicyUseCase policyUseCase;
    public final ScanSource scanSource;
    public final ResponseTimer responseTimer = new ResponseTimer();
    public final ResponseChannelImpl responseServer = new ResponseChannelImpl();
    public final ArrayDeque<Object> requestQueue = new ArrayDeque<>();
    public final ResponseChannel responseChannel = new ResponseChannelImpl();
    public final AdvertiseRepository advertiser;
    public final Object locationRepository;
    public final ContextRepository wifiMonitor;
    public final ScanEventSource eventCollector;
    public ResponseMode responseMode = DEFAULT;
    public int retryCount;

    public DiscoveryResponseUseCaseImpl(AppRepositories repositories, DataSources dataSources, ScanRepository scanRepository,
            SharedState sharedState, PeerValidator peerValidator, PolicyUseCase policyUseCase) {
        this.repositories = repositories;
        this.dataSources = dataSources;
        this.scanSource = scanRepository;
        this.sharedState = sharedState;
        this.peerValidator = peerValidator;
        this.policyUseCase = policyUseCase;
        this.advertiser = new AdvertiseRepository(repositories);
        this.locationRepository = new LocationRepository(repositories);
        this.wifiMonitor = new ContextRepository(repositories, "wifi");
        this.eventCollector = new ScanEventSource(scanRepository, 0);
    }

    /** Level 0 answers commands only; a higher level also answers connection requests for a while. */
    public void setResponseLevel(int level) {
        AppLog.info("DiscoveryResponseUseCaseImpl", "setResponseLevel", "level=" + level);
        ResponseChannelImpl channel = (ResponseChannelImpl) responseChannel;
        channel.enable(ResponseMode.COMMAND_ONLY);
        if (level > 0) {
            channel.enable(ResponseMode.REQUEST_ONLY);
            responseMode = ResponseMode.REQUEST_ONLY;
            responseTimer.start(() -> setResponseLevel(0), TimeoutSpec.DEFAULT.unit.toMillis(TimeoutSpec.DEFAULT.duration));
        } else {
            responseTimer.stop();
            channel.disable(ResponseMode.REQUEST_ONLY);
            responseMode = ResponseMode.COMMAND_ONLY;
        }
    }

    /** Drops the queued requests and the retry count; the channel stays as it is. */
    public void release(String reason) {
        AppLog.info("DiscoveryResponseUseCaseImpl", "release", "reason=" + reason + ", queued=" + requestQueue.size());
        requestQueue.clear();
        retryCount = 0;
    }
}
