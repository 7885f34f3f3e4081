/*
 * Holds the discovery state that DiscoveryEventHandler and DiscoveryStartListener work on: the
 * scanners, one event bus, four caches and the running flag. The constructor gets the shared
 * continuity manager and NSD scanner from the factory under its lock, creating each only once. It
 * also reads platform capabilities into final booleans. computeDeviceFlags and findDeviceByAddress
 * serve the event handlers, cancelDuplicateRemoval and clearCaches dispose pending delayed-found
 * timers, and stopDiscovery tears everything down once per start.
 */
package app.connection;

import android.os.Build;

import awarescanner.AwareScanner;
import app.base.BasicAwareScanner;
import app.device.BleDevice;
import bluetooth.FieldMatcher;
import broadcast.BroadcastManagerImpl;
import app.component.ComponentHolder;
import app.continuity.discovery.ContinuityDiscoveryManager;
import app.continuity.discovery.PhoneVisibilityRepository;
import continuity.scanner.ContinuityScanner;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import discovery.DiscoveryUseCase;
import disposables.CompositeDisposable;
import disposables.Disposable;
import app.factory.ComponentFactory;
import app.flags.DeviceFlags;
import app.identity.BleDiscoveryRepository;
import app.nsd.LegacyNsdDiscoveryRepository;
import app.nsd.NsdDiscoveryRequestRepository;
import app.nsd.NsdServerRepository;
import platform.PlatformFeatures;
import app.netutil.ServiceContainer;
import app.state.ConnectionState;
import app.state.ConnectionStateHolder;
import app.state.BooleanStateHolder;
import app.device3.ThreadPools;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.wifi.aware.AwarePublisher;

import java.util.Collection;
import java.util.HashMap;
import java.util.stream.Stream;

public final class DiscoveryRequestUseCaseImpl implements DiscoveryUseCase {

    public final BleDiscoveryRepository bleScanner;
    public final AwareScanner awareScanner;
    public final ContinuityScanner continuityScanner;
    public final ContinuityDiscoveryManager scanController;
    public final BroadcastManagerImpl deviceManager;
    public final NsdServerRepository deviceConfig;
    public final ConnectionStateHolder settings;
    public final ThreadPools scheduler;

    public final boolean supportsLegacyAdvertising;
    public final boolean supportsPairing;
    public final boolean supportsRanging;

    /**
     * Every handler emits on this one bus: found, lost, duplicate (kind 3) and all-lost (kind 4)
     * events.
     */
    public final BooleanStateHolder eventBus = new BooleanStateHolder();

    /**
     * Device records by key: the MAC without colons for mobile MY_DEVICE adverts, otherwise the
     * advertised or continuity address. The constructor arguments are only initial capacities.
     */
    public final HashMap devicesByAddress = new HashMap(16);
    /**
     * Mobile records indexed by raw advertised address; they are the same objects stored in
     * devicesByAddress.
     */
    public final HashMap mobileDevicesByAddress = new HashMap(8);
    /**
     * NSD events by service name, kept even when no device matches them yet.
     */
    public final HashMap nsdServices = new HashMap(16);
    /**
     * Delayed-found timer observers by device id. Each one is disposed when removed, through
     * clearCaches or cancelDuplicateRemoval.
     */
    public final HashMap pendingDuplicateRemovals = new HashMap(8);

    /**
     * DiscoveryStartListener kind 0 sets this and stopDiscovery clears it, so teardown runs only
     * once per start.
     */
    public boolean running;

    public DiscoveryRequestUseCaseImpl(ComponentHolder component, ComponentFactory factory,
                                       BleDiscoveryRepository bleDiscoveryRepository, BroadcastManagerImpl broadcastManager) {

        AppLog.info("DiscoveryRequestUseCaseImpl", "constructor", "hashCode=" + hashCode());

        ServiceContainer services = (ServiceContainer) component;

        NsdServerRepository configS = services.getStoreB();
        this.bleScanner = bleDiscoveryRepository;
        ContinuityDiscoveryManager continuityManager;
        // Lazy creation under factory.lock means every use case built from one factory shares one
        // ContinuityDiscoveryManager; the NSD scanner below is shared the same way.
        synchronized (factory.lock) {
            if (factory.continuityManager == null) {
                factory.continuityManager = new ContinuityDiscoveryManager(factory.context, factory.getRepository(), factory.getStore());
            }
            continuityManager = factory.continuityManager;
        }
        this.scanController = continuityManager;
        this.continuityScanner = factory.createContinuityScanner();
        AwareScanner scanner;
        synchronized (factory.lock) {
            if (factory.awareScanner == null) {
                if (PlatformFeatures.nsdSupported) {
                    // Android 14 (UPSIDE_DOWN_CAKE) and later use NsdDiscoveryRequestRepository,
                    // older releases use the legacy repository, and platforms without NSD get
                    // BasicAwareScanner(9).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        factory.awareScanner = new NsdDiscoveryRequestRepository(factory.context, factory.getRepository());
                    } else {
                        factory.awareScanner = new LegacyNsdDiscoveryRepository(factory.context, factory.getRepository());
                    }
                } else {
                    factory.awareScanner = new BasicAwareScanner(9);
                }
            }
            scanner = factory.awareScanner;
        }
        this.awareScanner = scanner;
        this.settings = services.getClock();
        this.scheduler = services.getPageStore();
        this.deviceConfig = services.getStoreA();
        this.deviceManager = broadcastManager;

        this.supportsPairing = configS.isWifiAwareSupported();
        this.supportsRanging = services.getThreadPool().hasFeature(1);

        ((ConnectionState) this.settings).getClass();
        this.supportsLegacyAdvertising = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && configS.isBleExtendedAdvSupported();
    }

    public final void clearCaches() {
        this.devicesByAddress.clear();
        this.mobileDevicesByAddress.clear();
        this.nsdServices.clear();

        HashMap map = this.pendingDuplicateRemovals;
        if (!map.isEmpty()) {
            Collection dVals = map.values();
            // Pending timers are disposed before the map is cleared, so none of them fires after
            // the caches are emptied.
            dVals.forEach(new ActionDispatcher(2));
            map.clear();
        }
    }

    public final int computeDeviceFlags(BleDevice device) {
        int originalFlags = device.flags;
        int flags = originalFlags;
        // Bit 4 is always dropped, and a zero result or an unidentified identity returns 0.
        // Without ranging, bit 1 is dropped as well: 7 becomes 3 and then 2.
        flags &= ~4;

        DeviceIdentity deviceIdentity = device.identity;

        if (flags == 0 || !deviceIdentity.isIdentified()) {
            return 0;
        }

        if (!this.supportsRanging) {
            return flags & ~5;
        }

        // Bit 1 is added for flags that PRE_VIEW contains but PRE_TRANSFER does not, provided the
        // broadcast manager matches the device as primary or secondary.
        if (!DeviceFlags.PRE_TRANSFER.contains(flags) && DeviceFlags.PRE_VIEW.contains(flags)) {
            BroadcastManagerImpl broadcastManager = this.deviceManager;
            if (broadcastManager.matchesPrimary(device) || broadcastManager.matchesSecondary(device)) {
                flags |= 1;
            }
        }

        // For PRE_TRANSFER flags on an unknown or contact identity, bit 1 survives only when SAK
        // is supported, no link is pending and the record is locked.
        if (DeviceFlags.PRE_TRANSFER.contains(flags)) {
            DeviceType type = deviceIdentity.type;
            if (type == DeviceType.UNKNOWN_DEVICE || type == DeviceType.CONTACT_DEVICE) {
                if (this.deviceConfig.isSakSupported() && !deviceIdentity.linkPending && deviceIdentity.record.locked) {
                    return flags;
                }
                return flags & ~1;
            }
        }

        return flags;
    }

    public final BleDevice findDeviceByAddress(String addr) {
        HashMap devices = this.devicesByAddress;
        BleDevice bleDevice = (BleDevice) devices.get(addr);
        if (bleDevice != null) {
            return bleDevice;
        }
        // The fallback search runs when no key matches. HashMap iteration order is unspecified, so
        // if several records pass both filters, which one comes first is arbitrary.
        Stream devStream = devices.values().stream();
        return (BleDevice) devStream.filter(new ConnectionFilter(4)).filter(new FieldMatcher(addr, 1)).findFirst().orElse(null);
    }

    public final void stopDiscovery() {
        if (this.running) {
            this.running = false;

            AppLog.info("DiscoveryRequestUseCaseImpl", "stopDiscovery", "hashCode=" + hashCode());

            this.bleScanner.stopDiscovery();
            this.continuityScanner.stopDiscovery();
            this.awareScanner.stopDiscovery();

            ContinuityDiscoveryManager continuityManager = this.scanController;
            // paused is set by DiscoveryStartListener only when pre-enable is supported. This
            // block undoes that setup: it disposes the subscriptions, clears aware events and
            // posts a task when sending, and stops the pre-enable request.
            if (continuityManager.paused) {
                continuityManager.paused = false;

                CompositeDisposable compositeDisposable = continuityManager.binder;
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                    continuityManager.binder = null;
                }

                if (continuityManager.sending) {
                    continuityManager.sending = false;
                    continuityManager.eventsById.clear();
                    AwarePublisher publisher = (AwarePublisher) continuityManager.serviceRegistry;
                    publisher.awareConfig.postDiscovery(new TaskRunner(14, publisher));
                }

                PhoneVisibilityRepository visibilityRepository = (PhoneVisibilityRepository) continuityManager.requestGate;
                MessageKind reqB = MessageKind.REQUEST;
                visibilityRepository.stopPreEnable(reqB);
            }

            // Caches are cleared only after the scanners are stopped.
            this.clearCaches();
        }
    }

    public final void cancelDuplicateRemoval(BleDevice bleDevice) {
        // Removing before disposing leaves no dead observer in the map, and an id with no pending
        // timer is a no-op.
        Disposable disposable = (Disposable) this.pendingDuplicateRemovals.remove(bleDevice.id);
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
