package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.chain.Chain;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.core.SessionConfig;
import app.device4.PrivacyMask;
import app.environment.CacheProvider;
import app.executor.DelayedTask;
import app.functional.Function2;
import app.mde.device.Buddy;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.ContactInfo;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceLinkState;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.PeerInfo;
import app.mde.device.StatusInfo;
import app.mde.device.AwarePeer;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.repository.MoseyProvider;
import app.state.BooleanStateHolder;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.state.ConnectionState;
import app.task.Task;
import app.text.StringUtils;
import app.util.AppLog;
import app.wifi.aware.AwareAttachManager;
import app.wifi.aware.AwareDataPath;
import app.wifi.aware.AwarePublisher;
import app.wifi.aware.AwareSubscriber;
import app.wifi.aware.WifiStateManagerImpl;
import app.continuity.FrequencySelector;
import app.device2.DeviceIdentifier;
import app.device2.FamilyDeviceMapper;
import app.device2.RepositoryFunctions;
import app.util.StringUtil;
import continuity.core.CommandManager;
import continuity.core.ConcurrentMaps;
import continuity.core.ServiceHolder;
import continuity.core.ServiceRegistry;
import app.core.TaggedWrapper;
import p2p.P2pConnectRequest;
import p2p.P2pTarget;
import results.ResultCallback;
import social.session.SocialServiceSession;
import schedulers.Threads;
import sources.ErrorDetail;
import wifi.d2d.D2dProtocol;
import wifi.p2p.P2pDiscoveryManager;
import wifi.p2p.P2pInterface;
import wifi.p2p.P2pStageFunction;
import wifi.p2p.SessionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One class for many small managers, picked by kind (see the constructors). Callers read its
 * fields directly and cast them to the role's types.
 */
public class BroadcastManagerImpl implements CacheProvider, MoseyProvider, DelayedTask, api.base.BroadcastSender, app.aware.module.AwareModule {
    /** Social session factory: the cached session and its settings. */
    public static final int SOCIAL_FACTORY = 0;
    /** Social session builder. */
    public static final int SOCIAL_BUILDER = 1;
    /** Chip handle over the D2D protocol: own network info, P2P and TDLS state. */
    public static final int CHIP = 3;
    /** Companion settings provider, present when its package is installed. */
    public static final int MOSEY = 4;
    /** Wi-Fi P2P requester. */
    public static final int P2P = 5;
    /** Separators and preference files of the daily setting log. */
    public static final int SETTING_LOG = 6;
    /** The analytics policy request, run on the profile installer's executor. */
    public static final int POLICY_REQUEST = 7;
    /** The continuity connection manager's maps and registries. */
    public static final int CONTINUITY = 8;
    /** An emoji metadata repository (typeface and metadata list). */
    public static final int EMOJI_METADATA = 9;
    /** Link manager: which transport a discovered device is a candidate for. */
    public static final int LINK = 10;
    /** Sends the connection broadcasts to client apps. */
    public static final int SENDER = 11;
    /** A peer's network info (channel, band capability, extended capability, main info). */
    public static final int NETWORK_INFO = 12;
    /** Resolves a device record to my, family, contact or buddy device. */
    public static final int RESOLVER = 13;
    /** Event hub: answer (primary), auth (secondary) and hub (tertiary) events. */
    public static final int HUB = 14;
    /** Pending receives (tertiary holds the net names) and their tracker. */
    public static final int PENDING = 15;
    /** Wi-Fi adapter: pending LAN requests and the device store. */
    public static final int WIFI_ADAPTER = 16;
    /** Per-container cache of the Wi-Fi Aware publisher, subscriber and data-path manager. */
    public static final int CACHE = 17;
    /** State holders of the connection view model (connected, result, events). */
    public static final int STATES = 18;
    /** Wi-Fi Aware data paths (see app.aware.AwareConnectionManager). */
    public static final int AWARE_NETWORK = 20;

    public final int kind;
    public Object context;
    public Object container;
    public Object lock;
    public Object data;
    public Object config;
    public Object events;
    public Object eventSubject;
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public String receiverPackage = "";
    public Object mainInfo;
    public Object request;
    public Object extraInfo;
    public Object connState;
    public Object protocol;
    public boolean hotspotConcurrencySupported;
    public boolean tdlsEnabled;
    public Object maps;
    public Object registry;
    public Object receivers;
    public Object stateHolder;
    public Object awareEnv;
    public Object environment;
    public Object deviceStore;
    public Object schedulerSource;
    public Object schedulers;
    public Object p2pInterface;
    public Object discovery;
    public Object discoveryManager;
    public Object source;
    public Object resolver;
    public Object certificates;
    public Object configStore;
    public Object connectedState;
    public Object resultState;
    public Object stateListener;
    public Object pendingLanRequests;
    public Object pendingPeerLanRequests;
    public Object connectivityManager;
    public Object handler;
    public Object peers;
    public Object receiver;
    /** XMSS tree hashing parameters read by NetworkUtil's Merkle helpers. */
    public Object params;
    public Object seed;
    public Object function;
    public Object typeface;
    public Object metadata;
    public Object attachManager;
    public Object subscriber;
    public Object publisher;
    public Object awareNetwork;

    protected BroadcastManagerImpl(int kind) {
        this.kind = kind;
    }

    /** The social session factory. */
    public BroadcastManagerImpl() {
        this(SOCIAL_FACTORY);
        this.lock = new Object();
        this.events = new BooleanStateHolder();
        this.eventSubject = new BooleanStateHolder();
        this.config = new SessionConfig((BooleanStateHolder) this.eventSubject, (BooleanStateHolder) this.events);
    }

    /** A social session builder; build() makes the session for the services added to data. */
    public BroadcastManagerImpl(Context context, SessionConfig config) {
        this(SOCIAL_BUILDER);
        this.context = context;
        // The result callback; config is then given the app id.
        this.stateListener = config;
        this.data = new HashSet<String>();
    }

    /** The container's cache (kind 17), the broadcast sender (11), the event hub (14), pending receives (15), the Wi-Fi adapter with pending receives (16) or the state holders (18). */
    public BroadcastManagerImpl(ServiceContainer container, int kind) {
        this(kind);
        this.container = container;
        this.context = container.getAppContext();
        switch (kind) {
            case SENDER:
                this.primary = container.getThreadPool();
                this.secondary = container.getPageStore();
                this.tertiary = "";
                return;
            case HUB:
                // events: the peer properties a connection brings (ConnectionTask, ConnectionRequestManager).
                this.events = new BooleanStateHolder();
                this.primary = new BooleanStateHolder();
                this.secondary = new BooleanStateHolder();
                this.tertiary = new BooleanStateHolder();
                return;
            case WIFI_ADAPTER:
                this.deviceStore = container.getPushRegistry();
                this.pendingLanRequests = new ArrayList<String>();
                this.pendingPeerLanRequests = new ArrayList<String>();
                // The connection service's Wi-Fi adapter also tracks the pending receives.
            case PENDING:
                this.tertiary = new ArrayList<String>();
                this.stateListener = new tracking.ReceiveTracker();
                return;
            case STATES:
                this.connectedState = new BooleanStateHolder();
                this.resultState = new BooleanStateHolder();
                this.events = new BooleanStateHolder();
                return;
            default:
                return;
        }
    }

    /** The chip handle over the D2D protocol. */
    public BroadcastManagerImpl(D2dProtocol protocol) {
        this(CHIP);
        this.protocol = protocol;
    }

    /** The companion settings provider of the package-holding repository. */
    public BroadcastManagerImpl(NsdServerRepository store) {
        this(MOSEY);
        this.source = store;
        this.events = new BooleanStateHolder();
    }

    /** The setting log's separators and the preference files it reports. */
    public BroadcastManagerImpl(Context context) {
        this(SETTING_LOG);
        this.context = context;
        this.connState = ",";
        this.extraInfo = "=";
        this.request = "&";
        Set<String> files = new HashSet<>();
        // The own preferences list each reported file under its name, as a set of "key,default".
        for (Map.Entry<String, ?> entry : app.bytes.ByteArrayUtils.getPrefs(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                files.add(entry.getKey());
            }
        }
        this.mainInfo = files;
    }

    /** The analytics policy request. */
    public BroadcastManagerImpl(HashMap<String, Object> map, SharedPreferences preferences, ResultCallback callback) {
        this(POLICY_REQUEST);
        this.data = map;
        this.source = preferences;
        this.receiver = callback;
    }

    /** The continuity connection manager. */
    public BroadcastManagerImpl(CommandManager commandManager, ServiceHolder serviceHolder) {
        this(CONTINUITY);
        this.context = serviceHolder;
        this.maps = new ConcurrentMaps(1);
        this.registry = new ServiceRegistry(commandManager, (ConcurrentMaps) this.maps);
        this.receivers = new TaggedWrapper(0, new CopyOnWriteArraySet());
    }

    /** An emoji metadata repository. */
    public BroadcastManagerImpl(Typeface typeface, Object metadata) {
        this(EMOJI_METADATA);
        this.typeface = typeface;
        this.metadata = metadata;
    }

    /** The link manager; sender is the broadcast sender of the same factory. */
    public BroadcastManagerImpl(ComponentHolder holder, BroadcastManagerImpl sender) {
        this(LINK);
        ServiceContainer container = (ServiceContainer) holder;
        this.container = container;
        this.primary = sender;
        this.stateHolder = container.getClock();
        this.awareEnv = container.getAwareEnvironment();
        this.deviceStore = container.getPushRegistry();
    }

    /** A peer's network info without (kind 12: with) the main channel info. */
    public BroadcastManagerImpl(ChannelInfo extraInfo, ChannelRequest request, ConnectionState connState) {
        this(NETWORK_INFO);
        this.extraInfo = extraInfo;
        this.request = request;
        this.connState = connState;
    }

    public BroadcastManagerImpl(ChannelInfo extraInfo, ChannelRequest request, ConnectionState connState, ChannelInfo mainInfo, int kind) {
        this(kind);
        this.extraInfo = extraInfo;
        this.request = request;
        this.connState = connState;
        this.mainInfo = mainInfo;
    }

    /** The device resolver (kind 13). */
    public BroadcastManagerImpl(Object resolver, Object certificates, Object configStore, Object contacts, int kind) {
        this(kind);
        this.resolver = resolver;
        this.certificates = certificates;
        this.configStore = configStore;
        this.source = contacts;
    }

    /** The P2P requester (kind 5). */
    public BroadcastManagerImpl(Object environment, Object schedulers, P2pInterface p2pInterface, P2pDiscoveryManager discovery, int kind) {
        this(kind);
        this.environment = environment;
        this.awareEnv = environment;
        this.schedulerSource = schedulers;
        this.schedulers = schedulers;
        this.p2pInterface = p2pInterface;
        this.discovery = discovery;
        this.discoveryManager = discovery;
    }

    // ---- social session builder ----

    public final SocialServiceSession build() {
        return new SocialServiceSession((Context) this.context, (HashSet<String>) this.data, (SessionConfig) this.stateListener);
    }

    // ---- cache (kind 17) ----

    private AwareAttachManager attachManager() {
        if (this.attachManager == null) {
            this.attachManager = new AwareAttachManager((ServiceContainer) this.container);
        }
        return (AwareAttachManager) this.attachManager;
    }

    private BroadcastManagerImpl awareNetwork() {
        if (this.awareNetwork == null) {
            this.awareNetwork = new app.aware.AwareConnectionManager((Context) this.context);
        }
        return (BroadcastManagerImpl) this.awareNetwork;
    }

    /** The Wi-Fi Aware subscriber (the client side); one per container. */
    public final synchronized AwareSubscriber getClientHandle() {
        if (this.subscriber == null) {
            this.subscriber = new AwareSubscriber((ServiceContainer) this.container, attachManager(), awareNetwork());
        }
        return (AwareSubscriber) this.subscriber;
    }

    public final AwareSubscriber getFeatureStore() {
        return getClientHandle();
    }

    /** The Wi-Fi Aware publisher (the server side); one per container. */
    public final synchronized AwarePublisher getServerHandle() {
        if (this.publisher == null) {
            this.publisher = new AwarePublisher((ServiceContainer) this.container, attachManager(), awareNetwork());
        }
        return (AwarePublisher) this.publisher;
    }

    public final AwarePublisher getAwareStore() {
        return getServerHandle();
    }

    // ---- Wi-Fi Aware data paths (kind 20) ----

    /** Drops the peer's data path and releases its network request. */
    public final void removePeer(AwarePeer peer) {
        AwareDataPath path = (AwareDataPath) ((HashMap) this.peers).remove(peer);
        if (path != null) {
            try {
                path.connectivityManager.unregisterNetworkCallback(path.networkCallback);
            } catch (Exception e) {
                AppLog.errorWithCause("AwareConnectionManager", "removePeer", e);
            }
        }
    }

    // ---- broadcast sender (kind 11) ----

    /** An intent for the command, addressed to the override package or the share app. */
    public final Intent createIntent(String action, Command command) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        String override = this.receiverPackage;
        intent.setPackage(!PrivacyMask.productShip && !override.isEmpty() ? override : "com.samsung.android.app.sharelive");
        intent.putExtra("deviceId", command.deviceName).putExtra("commandId", command.commandId);
        return intent;
    }

    public final Intent buildIntent(String action, Command command) {
        return createIntent(action, command);
    }

    public final void send(Intent intent) {
        sendBroadcast(intent);
    }

    public final void sendBroadcast(Intent intent) {
        try {
            ((Context) this.context).sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.errorWithCause("BroadcastManagerImpl", "sendBroadcast", e);
        }
    }

    // ---- link manager (kind 10) ----

    /** An Aware candidate: the device offers Aware and Aware is enabled here. */
    public final boolean isPrimaryCandidate(app.device.BleDevice device) {
        return device.connectionMethods.contains(ConnectionType.AWARE) && isEnabled();
    }

    /** A P2P candidate: the device offers P2P or the store knows its raw bytes. */
    public final boolean isSecondaryCandidate(app.device.BleDevice device) {
        return device.connectionMethods.contains(ConnectionType.P2P)
                || device.rawBytes != null && ((app.store.DeviceStore) this.deviceStore).isP2pHotspotConcurrencySupported(device.rawBytes);
    }

    public final boolean matchesPrimary(app.device.BleDevice device) {
        return isPrimaryCandidate(device);
    }

    public final boolean matchesSecondary(app.device.BleDevice device) {
        return isSecondaryCandidate(device);
    }

    /** Whether Wi-Fi Aware is enabled on this device. */
    public final boolean isEnabled() {
        return this.awareEnv != null && ((WifiStateManagerImpl) this.awareEnv).isAwareAvailable();
    }

    // ---- Wi-Fi adapter (kind 16) ----

    /** The LAN link as the connection status: peer and local address, interface and rank. */
    public static StatusInfo toConnectionInfo(DeviceLinkState state, int rank) {
        return new StatusInfo(ConnectionType.LAN, null, state.peerIp, state.localIp, state.netName.interfaceName, rank);
    }

    // ---- chip handle (kind 3) ----

    /** This device's network info as the peers read it. */
    public final BroadcastManagerImpl getPeerInfo() {
        D2dProtocol d2d = (D2dProtocol) this.protocol;
        int frequency = d2d.getStaFrequency();
        ChannelInfo sta = frequency > 0 ? FrequencySelector.freqToChannelInfo(frequency) : new ChannelInfo(0, 0, 0);
        int bands = 1 | (d2d.is5GHzBandSupported() ? 2 : 0) | (d2d.is6GHzBandSupported() ? 4 : 0);
        ChannelRequest request = new ChannelRequest(bands, d2d.rsdbSupported, d2d.is2GOnly);
        ConnectionState state = new ConnectionState(d2d.mode < 0 ? 0 : d2d.mode & 7, d2d.wifiSharingSupported,
                d2d.wifiSharingLiteSupported, d2d.p2pSoftApConcurrency);
        if (d2d.getStdPlusFeature() == 0L) {
            return new BroadcastManagerImpl(sta, request, state);
        }
        ChannelInfo version = new ChannelInfo(d2d.getStdPlusMajor() & 3, d2d.getStdPlusMinor() & 1, 1);
        return new BroadcastManagerImpl(sta, request, state, version, NETWORK_INFO);
    }

    public final BroadcastManagerImpl getP2pCapabilities() {
        BroadcastManagerImpl capabilities = new BroadcastManagerImpl(NETWORK_INFO);
        capabilities.hotspotConcurrencySupported = ((D2dProtocol) this.protocol).p2pSoftApConcurrency;
        return capabilities;
    }

    public final BroadcastManagerImpl getTdlsStatus() {
        BroadcastManagerImpl status = new BroadcastManagerImpl(NETWORK_INFO);
        status.tdlsEnabled = ((D2dProtocol) this.protocol).getTdlsSessionCount() > 0;
        return status;
    }

    // ---- companion settings provider (kind 4) ----

    /** Checks, within the config's time, that the companion package is still installed. */
    @Override
    public final app.chain.TaskStep fetch(AppConfig key) {
        NsdServerRepository store = (NsdServerRepository) this.source;
        Task check = new ErrorDetail(3, (java.util.concurrent.Callable) () -> {
            ((Context) store.context).getPackageManager().getPackageInfo("com.google.android.mosey", 0);
            return Boolean.TRUE;
        });
        return (app.chain.TaskStep) check.timeout(key.amount, key.unit, Threads.io);
    }

    /**
     * Changes of the companion's contacts-sharing setting. Its settings protocol is not available
     * here, so the setting keeps its default (not allowed) and no change is emitted.
     */
    @Override
    public final app.reactive.Observable observe() {
        return (BooleanStateHolder) this.events;
    }

    @Override
    public final Boolean getContactsAllowed() {
        return Boolean.FALSE;
    }

    // ---- policy request (kind 7) ----

    @Override
    public final void run() {
        SharedPreferences preferences = (SharedPreferences) this.source;
        HashMap<String, Object> map = (HashMap<String, Object>) this.data;
        AppLog.info("BroadcastManagerImpl", "pollPolicies", "params=" + map.keySet());
        preferences.edit().putLong("policy_request_time", System.currentTimeMillis()).apply();
        ((ResultCallback) this.receiver).onResult(map);
    }

    @Override
    public final int getDelay() {
        return 0;
    }

    // ---- device resolver (kind 13) ----

    /** A record can be resolved when it carries its identity hash. */
    public final boolean canResolve(DeviceRecord record) {
        return record.keyA != null && record.keyA.length > 0;
    }

    /** The record's detail among my (MY_DEVICE) or my family's devices, EMPTY when none matches. */
    public final h2.D_2 resolveDevice(DeviceType type, DeviceRecord record) {
        app.social.CloudMdeSdkInterface sdk = ((app.device2.CloudMdeRepository) this.resolver).getInterface();
        Task lookup = new ErrorDetail(3, (java.util.concurrent.Callable) () -> {
            java.util.Collection details = type == DeviceType.MY_DEVICE ? sdk.getDeviceDetails() : sdk.getFamilyDeviceDetails().values();
            if (details != null) {
                for (Object item : details) {
                    DeviceDetail detail = (DeviceDetail) item;
                    if (detail.macHash == record.nameHash || java.util.Arrays.equals(detail.addressBytes, record.keyB)) {
                        return detail;
                    }
                }
            }
            return DeviceDetail.EMPTY;
        });
        return new h2.D_2(4, lookup, DeviceDetail.EMPTY);
    }

    /** The buddy the record's account belongs to, Buddy.EMPTY when unknown. */
    public final V1.l_2 resolveRecord(DeviceRecord record) {
        return findBuddy(record);
    }

    public final V1.l_2 findBuddy(DeviceRecord record) {
        if (record.keyB == null) {
            return V1.l_2.d(Buddy.EMPTY);
        }
        Task lookup = ((app.device2.BuddyCertificateRepository) this.certificates)
                .getBuddyCertificate(StringUtil.toHex(record.keyB), record.name);
        return new i2.d(lookup, (Function2) value -> value instanceof Buddy ? value : Buddy.EMPTY, 1).f(Buddy.EMPTY);
    }

    /** Family resolution: the family detail and the buddy, combined. */
    public final V1.l_2 resolveFamily(DeviceRecord record) {
        return V1.l_2.o(resolveDevice(DeviceType.FAMILY_DEVICE, record), resolveRecord(record), new FamilyDeviceMapper(record, 2));
    }

    /** Contact resolution through the contact hash of the record. */
    public final V1.l_2 resolveContact(DeviceRecord record) {
        if (record.keyC == null) {
            return V1.l_2.d(DeviceIdentity.unresolved(record));
        }
        V1.l_2 contact = new i2.d(((app.social.ContactHashRepository) this.source).resolveHash(record.keyC), new RepositoryFunctions(9), 1).f(ContactInfo.NONE);
        return new i2.h_2(contact, new DeviceIdentifier(record, 4), 1);
    }

    /** A buddy as a device identity: BUDDY_DEVICE when known, else the record alone. */
    public static DeviceIdentity toDevice(DeviceRecord record, Buddy buddy, int kind) {
        if (buddy == null || buddy == Buddy.EMPTY) {
            return DeviceIdentity.fromRecord(record);
        }
        record.flags |= kind & 7;
        DeviceIdentity identity = new DeviceIdentity(DeviceType.BUDDY_DEVICE, record);
        identity.buddyName = buddy.name;
        identity.buddyAccount = buddy.contactId;
        identity.buddyId = buddy.buddyId;
        return identity;
    }

    // ---- P2P requester (kind 5) ----

    /** A config for the peer's group: its frequency, band, name and passphrase, or just its address. */
    public final WifiP2pConfig buildConfig(PeerInfo peer, WifiP2pDevice device) {
        app.mde.device.AuthResponseData status = peer.status;
        byte[] passphrase = status.getPassphrase();
        if (passphrase != null && passphrase.length >= 8) {
            return P2pInterface.buildConfig(status.frequency, status.band, status.p2pName, passphrase);
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device != null ? device.deviceAddress : status.getAddress();
        return config;
    }

    public final WifiP2pConfig createConfig(PeerInfo peer, WifiP2pDevice device) {
        return buildConfig(peer, device);
    }

    /** Discovers peers, then looks the target up in the peer list (SessionHolder.EMPTY when absent). */
    public final Task discoverTask(PeerInfo peer) {
        Task discovered = ((P2pInterface) this.p2pInterface).discoverPeers();
        Chain changed = new Chain(discovered, (Function2) value -> new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION), 1);
        return new Chain(changed, new P2pStageFunction(this, false, peer.status.getAddress(), peer, 0), 0);
    }

    /** Discovers the peer and connects to it. */
    public final Task discoverP2p(PeerInfo peer) {
        return new Chain(discoverTask(peer), (Function2) session -> connectSession((SessionHolder) session), 0);
    }

    public final Task createPeerTask(PeerInfo peer) {
        return discoverP2p(peer);
    }

    public final Task connectSession(SessionHolder session) {
        if (!(session instanceof P2pTarget)) {
            return StringUtils.failedTask("p2p peer is not found");
        }
        P2pTarget target = (P2pTarget) session;
        return connect(new P2pConnectRequest(target.name, target.config.deviceAddress, target.config));
    }

    /** Asks the framework to connect, then waits until the group is formed with that address. */
    public final Task connect(P2pConnectRequest request) {
        P2pInterface wrapper = (P2pInterface) this.p2pInterface;
        if (wrapper.manager == null) {
            return StringUtils.failedTask("p2p manager is null");
        }
        Task requested = new ErrorDetail(1, (app.task.AwaitableAction) emitter ->
                wrapper.manager.connect(wrapper.channel, request.config, P2pInterface.createActionListener("connect", (tasks.ResultTarget) emitter)));
        return new Chain(requested, (Function2) value -> wrapper.connectWith(request.address), 0);
    }

    @Override
    public String toString() {
        if (this.kind == NETWORK_INFO) {
            return "NetworkInfo{" + this.extraInfo + ", " + this.request + ", " + this.connState + ", " + this.mainInfo + "}";
        }
        return "BroadcastManagerImpl(" + this.kind + ")";
    }
}
