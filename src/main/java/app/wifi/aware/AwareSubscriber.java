/*
 * The subscribing side of the Aware session logic, built on AwareSessionBase. publish builds a
 * SubscribeConfig for the "AwareSecureNetwork" service that carries the local device's service
 * info, then subscribes with the base class's callback and handler. createPeerOperation chains
 * SubscribeMapper steps to connect a peer. disconnect adds a delay when the peer has an open data
 * path. requestIds links peer ids to integers that the mapper uses once.
 */
package app.wifi.aware;

import android.net.wifi.aware.SubscribeConfig;
import android.net.wifi.aware.WifiAwareSession;

import app.device2.LocalDeviceRepository;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import app.social.DispatchingTask;
import app.util.AppLog;
import app.chain.Chain;
import app.chain.ChainedTask;
import chain.DelayedChain;
import app.config.AppConfig;
import contracts.AwareCallback;
import app.aware.AwareManagerHost;
import broadcast.BroadcastManagerImpl;
import disposables.CompositeDisposable;
import app.reactive.TaskScheduler;
import source.DelaySpec;
import sources.DelayedTask;
import sources.ErrorDetail;
import app.task.Task;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class AwareSubscriber
extends AwareSessionBase
implements AwareCallback, sources.FeatureStore {
    /**
     * Maps a peer id to a stored integer id. SubscribeMapper removes the entry when it reads it,
     * so each id is used for only one accept message.
     */
    public final HashMap<Object, Integer> requestIds = new HashMap<>(4);
    /**
     * The tag that AwareSubscribeTask passes to releaseSession and attachSession.
     */
    public final DiscoveryConfig subscribeTag = new DiscoveryConfig("SUB", true);
    /**
     * The last config built by publish; while it is null, restartSession does nothing.
     */
    public SubscribeConfig subscribeConfig;
    public CompositeDisposable subscribeSession;

    public AwareSubscriber(ServiceContainer serviceContainer, AwareManagerHost awareManagerHost, BroadcastManagerImpl broadcastManagerImpl) {
        super(serviceContainer, awareManagerHost, broadcastManagerImpl);
        this.logTag = "AwareSubscriber";
    }

    @Override
    public final void restartSession() {
        if (this.publishManager.isUsdEnabled() && this.subscribeConfig != null) {
            this.publishManager.setUsdEnabledForSubscribe(this.subscribeConfig);
        }
    }

    @Override
    public final String getServiceName() {
        return "SUB";
    }

    @Override
    public final byte[] getServiceSpecificInfo() {
        return ((LocalDevice)((LocalDeviceRepository)this.connectionManager).cacheLock).getServiceInfo();
    }

    @Override
    public final boolean isSubscriber() {
        return true;
    }

    @Override
    public final void publish(WifiAwareSession wifiAwareSession) {
        this.subscribeConfig = new SubscribeConfig.Builder().setServiceName("AwareSecureNetwork").setServiceSpecificInfo(this.getServiceSpecificInfo()).build();
        AppLog.info(this.logTag, "subscribe", "subscribeConfig@" + this.subscribeConfig.hashCode());
        // Runs before subscribe, so any USD setting is on the config before it goes to the
        // platform.
        this.restartSession();
        wifiAwareSession.subscribe(this.subscribeConfig, this.discoveryCallback, this.awareConfig.mainHandler);
    }

    @Override
    public final Chain createPeerOperation(PeerState requestPeer) {
        if (requestPeer.preConnection) {
            ChainedTask chainedTask = this.subscribePeer(requestPeer);
            Task task = new Chain(chainedTask, new SubscribeMapper(this, requestPeer, 0), 0);
            DelayedChain task2 = task.delay(AppConfig.CONNECT_TIMEOUT.time, AppConfig.CONNECT_TIMEOUT.unit, this.awareConfig.scheduler());
            return new Chain(task2, new SubscribeMapper(this, requestPeer, 1), 0);
        }
        ChainedTask chainedTask = this.subscribePeer(requestPeer);
        Chain task = new Chain(chainedTask, new SubscribeMapper(this, requestPeer, 2), 0);
        return new Chain(task, new SubscribeMapper(this, requestPeer, 3), 0);
    }

    @Override
    public final Task disconnect(PeerState requestPeer) {
        Task task;
        if (requestPeer.awarePeer != null && requestPeer.awarePeer.hasDataPath) {
            // An open data path gets a delay before the disconnect work completes
            ErrorDetail source = new ErrorDetail(3, new DispatchingTask(2, this, requestPeer));
            long delay = AppConfig.DISCONNECT_TIMEOUT.time;
            TimeUnit unit = AppConfig.DISCONNECT_TIMEOUT.unit;
            TaskScheduler scheduler = this.awareConfig.scheduler();
            Objects.requireNonNull(unit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // A negative timeout is clamped to 0, so the delay never runs backwards.
            task = new DelayedTask(2, source, new DelaySpec(Math.max(delay, 0L), unit, scheduler));
        } else {
            task = new ErrorDetail(3, new DispatchingTask(2, this, requestPeer));
        }
        return task;
    }
}
