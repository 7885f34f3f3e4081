package app.factory;

import advertise.NsdAdvertiser;
import app.component.ComponentHolder;
import app.contexthub.ContextHubManager;
import app.continuity.discovery.ContinuityDiscoveryManager;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.device3.ThreadPools;
import app.identity.BleOffloadingScanner;
import app.identity.BleScanRepository;
import app.identity.BleScanner;
import app.identity.PacketFactory;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerContract;
import app.nsd.NsdServerRepository;
import app.registry.Registry;
import app.repository.AsyncSource;
import app.repository.NanoAppManager;
import app.repository.ResourceProvider;
import app.share.ClientSession;
import awarescanner.AwareScanner;
import broadcast.BroadcastManagerImpl;
import component.ValueSupplier;
import continuity.discovery.ContinuityDiscoveryRepository;
import continuity.scanner.ContinuityScanner;
import radio.RadioHolder;

/**
 * Builds the discovery side's components once per factory (the services share one through
 * ByteArrayUtils.getComponentFactory) and hands out the container's own through ComponentHolder.
 */
public final class ComponentFactory implements ComponentHolder {
    public final Object lock = new Object();
    public final ComponentHolder context;
    public NsdServerContract nsdServer;
    public AwareScanner awareScanner;
    public ContinuityDiscoveryManager continuityManager;
    private ClientSession clientSession;
    private NsdAdvertiser advertiser;
    private PhoneVisibilityRepository visibility;
    private RadioHolder radio;
    private PacketFactory packetFactory;
    private BleScanRepository scanRepository;
    private ContinuityScanner refreshTimer;
    private BroadcastManagerImpl sender;

    public ComponentFactory(ComponentHolder context) {
        this.context = context;
    }

    private ServiceContainer container() {
        return (ServiceContainer) this.context;
    }

    /** The NSD responder's session, which names the advertised service. */
    public final ClientSession getExecutor() {
        synchronized (this.lock) {
            if (this.clientSession == null) {
                this.clientSession = new ClientSession();
            }
            return this.clientSession;
        }
    }

    /** This device's service name as the NSD responder registered it, "" before that. */
    public final String getServiceName() {
        NsdServerContract server = this.nsdServer;
        if (server instanceof NsdServerRepository && ((NsdServerRepository) server).serviceName instanceof String) {
            return (String) ((NsdServerRepository) server).serviceName;
        }
        return "";
    }

    /** The NSD requester's host and the continuity discovery payload. */
    public final NsdAdvertiser getRepository() {
        synchronized (this.lock) {
            if (this.advertiser == null) {
                this.advertiser = new NsdAdvertiser(this);
            }
            return this.advertiser;
        }
    }

    /** The discovery-side visibility gate; it asks the container's repository for pre-enable. */
    public final PhoneVisibilityRepository getStore() {
        synchronized (this.lock) {
            if (this.visibility == null) {
                this.visibility = new PhoneVisibilityRepository(this.context, new ValueSupplier(4, this.context.getCallbackSender()));
            }
            return this.visibility;
        }
    }

    public final PhoneVisibilityRepository getStatusListener() {
        return getStore();
    }

    /** The Aware responder's discovery payload: the device info the identity responder builds from. */
    public final token.SessionToken getSessionToken() {
        return (token.SessionToken) container().packetContext().deviceInfo;
    }

    public final ContinuityScanner createContinuityScanner() {
        return new ContinuityDiscoveryRepository(this.context);
    }

    public final ContinuityScanner getRefreshTimer() {
        synchronized (this.lock) {
            if (this.refreshTimer == null) {
                this.refreshTimer = createContinuityScanner();
            }
            return this.refreshTimer;
        }
    }

    private RadioHolder radio() {
        synchronized (this.lock) {
            if (this.radio == null) {
                this.radio = new RadioHolder();
            }
            return this.radio;
        }
    }

    /** The builder of outbound BLE command packets. */
    public final PacketFactory getSourceHolder() {
        synchronized (this.lock) {
            if (this.packetFactory == null) {
                this.packetFactory = new PacketFactory(this.context, radio());
            }
            return this.packetFactory;
        }
    }

    /** The source of the request advert (the packet factory over the local device's radio identity). */
    public final PacketFactory getAdvertiseSource() {
        return getSourceHolder();
    }

    /** The BLE scan repository over the platform scanner and the nano app scanner. */
    public final BleScanRepository getNotifier() {
        synchronized (this.lock) {
            if (this.scanRepository == null) {
                this.scanRepository = new BleScanRepository(this.context, new BleScanner(this.context), new BleOffloadingScanner(this.context));
                container().requestSource().attach(this.scanRepository.getScanStream());
            }
            return this.scanRepository;
        }
    }

    public final BleScanRepository getScanner() {
        return getNotifier();
    }

    /** The one broadcast sender to client apps (its receiverPackage override is set through the stub). */
    public final BroadcastManagerImpl createSender() {
        return getBroadcastDispatcher();
    }

    public final BroadcastManagerImpl getBroadcastDispatcher() {
        synchronized (this.lock) {
            if (this.sender == null) {
                this.sender = new BroadcastManagerImpl(container(), BroadcastManagerImpl.SENDER);
            }
            return this.sender;
        }
    }

    @Override
    public NanoAppManager getNetworkPolicy() {
        return this.context.getNetworkPolicy();
    }

    @Override
    public ThreadPools getPageStore() {
        return this.context.getPageStore();
    }

    @Override
    public NsdServerRepository getStoreA() {
        return this.context.getStoreA();
    }

    @Override
    public AsyncSource getTransport() {
        return this.context.getTransport();
    }

    @Override
    public ResourceProvider getLicenseChecker() {
        return this.context.getLicenseChecker();
    }

    @Override
    public PhoneVisibilityRepository getCallbackSender() {
        return this.context.getCallbackSender();
    }

    @Override
    public Registry hubClient() {
        return this.context.hubClient();
    }

    @Override
    public ContextHubManager contextHubManager() {
        return this.context.contextHubManager();
    }
}
