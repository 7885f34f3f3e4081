package app.connectivity;

import java.util.Map;

import app.aware.AwareEnvironment;
import app.component.ComponentHolder;
import app.netutil.ServiceContainer;
import broadcast.BroadcastManagerImpl;
import app.continuity.IdSetRepository;
import app.mde.device.PeerInfo;
import app.mde.device.StatusInfo;
import app.session.AppSessionManager;
import app.store.DeviceStore;
import app.util.AppLog;
import app.wifi.aware.WifiStateManagerImpl;
import decision.Decider;
import wifi.p2p.P2pHelperImpl;

/**
 * Whether a new connection to a peer can start now: the transports' state and the peers that
 * already have a connection attempt or session.
 */
public final class Connectivity {
    public final AwareEnvironment awareEnvironment;
    public final DeviceStore deviceStore;
    public final IdSetRepository idSets;
    public final Decider p2pHelper;
    /** Holds the peers of outgoing (second) and incoming (third) connections. */
    public final AppSessionManager sessions;

    /** The receiving side's checker, which needs no device store or id sets. */
    public Connectivity(AwareEnvironment awareEnvironment, Decider p2pHelper, AppSessionManager sessions) {
        this(awareEnvironment, null, null, p2pHelper, sessions);
    }

    /** The requesting side's checker: the device store comes from the Wi-Fi adapter. */
    public Connectivity(ComponentHolder holder, Decider p2pHelper, BroadcastManagerImpl wifiAdapter, IdSetRepository idSets) {
        this(((ServiceContainer) holder).getAwareEnvironment(), (DeviceStore) wifiAdapter.deviceStore, idSets, p2pHelper,
                (AppSessionManager) ((ServiceContainer) holder).getTokenStore());
    }

    public Connectivity(AwareEnvironment awareEnvironment, DeviceStore deviceStore, IdSetRepository idSets,
                        Decider p2pHelper, AppSessionManager sessions) {
        this.awareEnvironment = awareEnvironment;
        this.deviceStore = deviceStore;
        this.idSets = idSets;
        this.p2pHelper = p2pHelper;
        this.sessions = sessions;
    }

    /** A P2P session is running, so no second P2P connection can start. */
    public boolean isP2pActive() {
        return ((P2pHelperImpl) p2pHelper).getSessionCount() > 0;
    }

    public boolean isAwareReady() {
        return ((WifiStateManagerImpl) awareEnvironment).isAwareAvailable();
    }

    /** The peer already has a connection attempt or session in either direction. */
    public boolean isBusy(String peerId) {
        return isActive(sessions.second, peerId) || isActive(sessions.third, peerId);
    }

    /** A peer (or its P2P alias) that is not busy can be reached by a new connection. */
    public boolean isPeerReachable(String peerId) {
        return peerId != null && !isBusy(peerId);
    }

    /** Whether a connection of the status' type with the named peer can be taken now. */
    public boolean isAvailable(StatusInfo info) {
        String peer = info.name;
        switch (info.status) {
            case P2P:
                return !isP2pActive() && !isBusy(peer);
            case AWARE:
                return isAwareReady() && !isBusy(peer);
            case LAN:
                return !isBusy(peer);
            default:
                AppLog.error("ConnectionAvailabilityChecker", "isAvailable", "invalid: " + info.status);
                return false;
        }
    }

    /** isAvailable as a Boolean, for the function views of this checker. */
    public Object resolve(StatusInfo info) {
        return Boolean.valueOf(isAvailable(info));
    }

    private static boolean isActive(Object peers, String peerId) {
        if (!(peers instanceof Map)) {
            return false;
        }
        Object peer = ((Map) peers).get(peerId);
        return peer instanceof PeerInfo && ((PeerInfo) peer).isActive();
    }
}
