/*
 * Keeps a concurrent map of BLE scan entries keyed by device address, merges each decoded packet
 * into its entry, resolves identities for identity packets through the pending cache on the local
 * device repository, and reports found and lost devices to deviceConsumer. startDiscovery
 * subscribes DiscoveryCallbacks handlers to the BLE state, scan result, periodic tick, identity
 * and device update streams, keeps all five in scanSubscription, then starts scanning and
 * advertising. stopDiscovery ends the scan and advertising but keeps the map; close runs
 * stopDiscovery, then closes the advertiser and scanner and empties the map. advertiser,
 * advertiseMode and advertiseProfile are shared by startAdvertise and updateToLowPowerAdvertise.
 */
package app.identity;

import continuity.discovery.DeviceEventConsumer;
import android.os.Handler;
import android.os.SystemClock;

import h2.A_2;
import h2.D_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import radio.RadioHolder;
import app.registry.Registry;
import app.continuity.discovery.BleCallbackDispatcher;
import app.capability.CapabilityBuilder;
import app.capability.DeviceCapability;
import app.flags.DeviceFlags;
import app.capability.KeyDerivation;
import app.common.AppFlags;
import app.device4.PrivacyMask;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.connection.ActionDispatcher;
import scan.BleScanResult;
import app.continuity.discovery.IdentityHeader;
import app.device2.DeviceIdentifier;
import app.device2.DeviceStateUpdater;
import app.device2.FamilyDeviceMapper;
import app.device2.LocalDeviceRepository;
import app.device3.BleStateRepository;
import app.device3.ThreadPools;
import app.discovery.DiscoveryListener;
import app.factory.ComponentFactory;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceKind;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.LocalDevice;
import app.mde.device.DeviceId;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.listener.ConnectionListener;
import app.registry.DeviceRegistry;
import app.session.AppSessionManager;
import app.social.ContinuityCallback;
import app.state.ConnectionState;
import app.util.AppLog;
import app.util.StringUtil;
import app.repository.AsyncSource;
import app.state.ConnectionStateHolder;
import app.wifi.aware.IdentityConfig;
import bluetooth.ActionCommandCommunicator;
import bluetooth.AdvertisePacket;
import bluetooth.Notifier;
import bluetooth.Packet;
import bluetooth.PacketBuilder;
import bluetooth.PacketType;
import bluetooth.ScanFilterSet;
import bluetooth.SourceHolder;

public final class BleDiscoveryRepository implements DiscoveryListener {
    /**
     * Scan entries by address string, as removeDevice and handleIdentityPacket look them up;
     * getActiveDevices reads it, clearDiscoveredDevice and close empty it, and startDiscovery
     * replays it when it is not empty.
     */
    public final ConcurrentHashMap discoveredDevices = new ConcurrentHashMap(16);
    /**
     * Device advertised when startDiscovery runs and again when updateToLowPowerAdvertise restarts
     * advertising; starts as LocalDevice.defaultDevice().
     */
    public LocalDevice advertiseProfile = LocalDevice.defaultDevice();
    /**
     * Sink for discovery events: found events from emitDeviceAdded, lost events from
     * handleIdentityPacket, and the event with BleScanResult.EMPTY sent by clearDiscoveredDevice.
     */
    public Consumer deviceConsumer = new ActionDispatcher(3);

    public final NsdServerRepository clock;
    public final ThreadPools schedulers;
    public final AsyncSource bleSource;
    public final DeviceRegistry scanDataSource;
    public final SourceHolder advertiseFactory;
    public final Notifier scanner;
    public final Registry deviceCache;
    public final IdentityConfig identityConfig;
    public final ConnectionStateHolder connectionState;
    public final ActionCommandCommunicator logger;
    public final boolean loggingEnabled;
    /**
     * Holds the observers made by startDiscovery; null before the first start and after
     * stopDiscovery, and clearDiscoveredDevice does nothing while it is null.
     */
    public W1.a_2 scanSubscription;
    /**
     * Created on the first startAdvertise and reused after stopDiscovery, which only stops it;
     * close closes it and sets it to null, so the next start builds a new one.
     */
    public Advertiser advertiser;
    /**
     * Mode passed to the last startAdvertise: 1 from startDiscovery, 0 from
     * updateToLowPowerAdvertise, which does nothing when it is already 0.
     */
    public int advertiseMode;

    /**
     * The accessor must be a ServiceContainer, or each cast throws ClassCastException; the scanner
     * and advertise source come from the factory instead.
     */
    public BleDiscoveryRepository(ComponentHolder accessor, ComponentFactory factory) {
        AppLog.info("BleDiscoveryRepository", "constructor", "hashCode=" + hashCode());
        this.clock = ((ServiceContainer) accessor).getStoreA();
        this.schedulers = ((ServiceContainer) accessor).getPageStore();
        this.bleSource = ((ServiceContainer) accessor).getTransport();
        this.scanDataSource = ((ServiceContainer) accessor).getTokenStore();
        this.advertiseFactory = factory.getAdvertiseSource();
        this.scanner = factory.getScanner();
        this.deviceCache = ((ServiceContainer) accessor).getSessionManager();
        this.identityConfig = ((ServiceContainer) accessor).getConfigStore();
        this.connectionState = ((ServiceContainer) accessor).getClock();
        this.logger = new ActionCommandCommunicator("BleDiscoveryRepository");
        ((BleScanRepository) scanner).init();
        // Read once, so a later change to AppFlags.productShip does not reach this instance.
        loggingEnabled = AppFlags.productShip;
    }

    /**
     * Order of steps: replay old entries, store a new subscription holder, attach all five
     * streams, then start the scan and advertising and set the device flag on clock.
     */
    public static void startDiscovery(BleDiscoveryRepository bleDiscoveryRepository) {
        Notifier starter = bleDiscoveryRepository.scanner;
        ThreadPools pools = bleDiscoveryRepository.schedulers;
        ConcurrentHashMap concurrentHashMap = bleDiscoveryRepository.discoveredDevices;
        // Entries left from an earlier run go first to DeviceEventConsumer mode 1 for those
        // getActiveDevices returns, then to mode 2 for all entries, before any stream below is
        // subscribed.
        if (!concurrentHashMap.isEmpty()) {
            bleDiscoveryRepository.getActiveDevices().forEach(new DeviceEventConsumer(bleDiscoveryRepository, 1));
            concurrentHashMap.values().forEach(new DeviceEventConsumer(bleDiscoveryRepository, 2));
        }
        // The holder is stored in the field before any stream is subscribed, so
        // clearDiscoveredDevice, which checks the field, already acts while the streams start.
        W1.a_2 subscription = bleDiscoveryRepository.scanSubscription = new W1.a_2(0);
        // BLE state changes from bleSource, which must be a BleStateRepository, reach
        // DiscoveryCallbacks mode 1, paired with BleCallbackDispatcher 9; the pools scheduler is
        // passed in.
        V1.e_2 observable = ((BleStateRepository) bleDiscoveryRepository.bleSource).observeState().h(pools.scheduler());
        DiscoveryCallbacks stateHandler = new DiscoveryCallbacks(bleDiscoveryRepository, 1);
        BleCallbackDispatcher sink = new BleCallbackDispatcher(9);
        c2.f_2 cancellable = new c2.f_2(stateHandler, sink);
        observable.j(cancellable);
        BleScanRepository scanRepository = (BleScanRepository) starter;
        // Scan results go through DiscoveryCallbacks modes 3, 4 and 5 in that order and end at
        // mode 6; the pools scheduler is passed in right after mode 3.
        h2.g_2 scanResults = scanRepository.scanResults();
        DiscoveryCallbacks scanFilter = new DiscoveryCallbacks(bleDiscoveryRepository, 3);
        A_2 filtered = new h2.i_2(scanResults, scanFilter, 3).h(pools.scheduler());
        DiscoveryCallbacks scanMapper = new DiscoveryCallbacks(bleDiscoveryRepository, 4);
        h2.i_2 mapped = new h2.i_2(filtered, scanMapper, 1);
        DiscoveryCallbacks packetMapper = new DiscoveryCallbacks(bleDiscoveryRepository, 5);
        V1.e_2 eventSource = new h2.s_2(mapped, packetMapper, 0);
        DiscoveryCallbacks cont = new DiscoveryCallbacks(bleDiscoveryRepository, 6);
        BleCallbackDispatcher result = new BleCallbackDispatcher(10);
        c2.f_2 cancellable3 = new c2.f_2(cont, result);
        eventSource.j(cancellable3);
        // The refresh tick takes its value and unit from DEVICE_REFRESH_INTERVAL, the value passed
        // twice, and each tick reaches DiscoveryCallbacks mode 0.
        AppConfig configuration = AppConfig.DEVICE_REFRESH_INTERVAL;
        long interval = configuration.value;
        V1.e_2 ticks = V1.e_2.f(interval, interval, configuration.unit, s2.f_2.b).h(pools.scheduler());
        DiscoveryCallbacks tickHandler = new DiscoveryCallbacks(bleDiscoveryRepository, 0);
        ContinuityCallback tickErrors = new ContinuityCallback(26);
        c2.f_2 composite = new c2.f_2(tickHandler, tickErrors);
        ticks.j(composite);
        // identityConfig must be a LocalDeviceRepository; each change on its identityFlow reaches
        // DiscoveryCallbacks mode 2.
        t2.b_2 identityUpdates = ((LocalDeviceRepository) bleDiscoveryRepository.identityConfig).identityFlow;
        V1.e_2 identityChanges = S2.c_2.e(identityUpdates, identityUpdates).h(pools.scheduler());
        DiscoveryCallbacks identityHandler = new DiscoveryCallbacks(bleDiscoveryRepository, 2);
        ContinuityCallback identityErrors = new ContinuityCallback(26);
        c2.f_2 identityObserver = new c2.f_2(identityHandler, identityErrors);
        identityChanges.j(identityObserver);
        // scanDataSource must be an AppSessionManager; its fifth field is read as the device
        // update stream, screened by BleCallbackDispatcher 11, then handled by DiscoveryCallbacks
        // mode 7.
        t2.b_2 deviceUpdates = (t2.b_2) ((app.session.AppSessionManager) bleDiscoveryRepository.scanDataSource).fifth;
        h2.g_2 deviceChanges = S2.c_2.e(deviceUpdates, deviceUpdates);
        BleCallbackDispatcher deviceFilter = new BleCallbackDispatcher(11);
        V1.e_2 filteredDevices = new h2.i_2(deviceChanges, deviceFilter, 3);
        DiscoveryCallbacks deviceHandler = new DiscoveryCallbacks(bleDiscoveryRepository, 7);
        ContinuityCallback deviceErrors = new ContinuityCallback(26);
        c2.f_2 deviceObserver = new c2.f_2(deviceHandler, deviceErrors);
        filteredDevices.j(deviceObserver);
        // All five observers go into the one holder, which stopDiscovery later acts on before
        // dropping it.
        subscription.d(cancellable, cancellable3, composite, identityObserver, deviceObserver);
        // Only when startScan accepts all filters is message 3 on the scan handler cleared and
        // re-posted with no delay, so at most one copy from this path is queued.
        if (scanRepository.startScan(ScanFilterSet.ALL, true)) {
            Handler handler = scanRepository.handler;
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 0L);
        }
        // Advertises the current profile in mode 1, which updateToLowPowerAdvertise later lowers
        // to mode 0.
        bleDiscoveryRepository.startAdvertise(bleDiscoveryRepository.advertiseProfile, 1);
        bleDiscoveryRepository.clock.updateDeviceFlag(true);
    }

    /**
     * Sends each entry that getActiveDevices returns to DeviceEventConsumer mode 0; an empty map
     * sends nothing.
     */
    public static void notifyActiveDevices(BleDiscoveryRepository bleDiscoveryRepository) {
        bleDiscoveryRepository.getActiveDevices().forEach(new DeviceEventConsumer(bleDiscoveryRepository, 0));
    }

    /**
     * The device is put on the radio holder first, since capabilityByte, deviceId, hashedId,
     * checksum and extraData are all read from that holder.
     */
    public final void startAdvertise(LocalDevice device, int i) {
        AppLog.info("BleDiscoveryRepository", "startAdvertise", device.toString());
        PacketFactory advertiser = (PacketFactory) advertiseFactory;
        ((RadioHolder) advertiser.host).localDevice = device;
        // Created only once; later calls reuse it with the new device and mode.
        if (this.advertiser == null) {
            this.advertiser = new Advertiser("REQ", advertiser.context);
        }
        this.advertiseMode = i;
        Advertiser sessionHolder = this.advertiser;
        RadioHolder operator = (RadioHolder) advertiser.host;
        LocalDevice entry = operator.localDevice;
        AdvertisePacket selfEntry = null;
        // A device that is not advertisable still starts the advertiser, but with a null key.
        if (entry.isAdvertisable()) {
            byte cap = operator.capabilityByte();
            advertiser.settings.getClass();
            PacketType update = PacketType.REQUEST_0x01;
            PacketBuilder update2 = new PacketBuilder(update);
            // Capabilities are always discoverable and unrestricted here; only the mode comes from
            // the identity store.
            CapabilityBuilder capabilityBuilder = new CapabilityBuilder();
            capabilityBuilder.discoverable = true;
            capabilityBuilder.mode = operator.identityStore.currentMode();
            capabilityBuilder.restricted = false;
            update2.capabilities = capabilityBuilder.build();
            update2.deviceId = operator.deviceId(true);
            byte[] byte0 = entry.payload;
            // A null payload becomes an empty array, so the builder never receives null.
            if (byte0 == null) {
                byte0 = new byte[0];
            }
            update2.payload = byte0;
            update2.hashedId = operator.hashedId(true);
            update2.deviceType = entry.deviceType();
            update2.deviceSubType = entry.deviceSubType();
            // The checksum is computed from the same capability byte stored as capabilityFlags, so
            // both come from one capabilityByte call.
            update2.checksum = operator.checksum(cap);
            update2.capabilityFlags = cap;
            // Extra data is added only when the static Advertiser.extendedAdvertising flag is set.
            update2.extraData = Advertiser.extendedAdvertising ? operator.extraData() : null;
            selfEntry = update2.build();
        }
        // The key of the built packet, or null, is passed with mode i and an
        // AdvertiseResultCallback in mode 0 bound to this instance.
        sessionHolder.start(selfEntry == null ? null : selfEntry.key, i, new AdvertiseResultCallback(this, 0));
    }

    /**
     * Merges a decoded packet into a stored scan entry and returns true when any compared field
     * changed; a refreshed lastSeen alone returns false. The PacketType ordinal picks how much is
     * merged after the header check.
     */
    public final boolean updateDeviceFromPacket(BleScanResult result, Packet tokenBuffer) {
        PacketType registry = tokenBuffer.platform;
        byte operator = tokenBuffer.kind;
        String feature = tokenBuffer.label;
        PacketType target = PacketType.RESPONSE;
        boolean value = false;
        // Any platform other than RESPONSE compares length, both flag bits, capabilities and extra
        // data, and copies all of them if one differs; RESPONSE packets skip this block.
        if (registry != target && (result.length != tokenBuffer.length
                || result.screenOff != DeviceFlags.SCREEN_OFF.isSet(operator)
                || result.contactOnly != DeviceFlags.CONTACT_ONLY.isSet(operator)
                || result.capabilities != tokenBuffer.capabilities
                || !Arrays.equals(result.extraData, tokenBuffer.extraData))) {
            result.length = tokenBuffer.length;
            // Only the device type comes from the packet; the stored deviceDetail is kept.
            result.setDeviceInfo(tokenBuffer.deviceType, result.deviceDetail);
            result.screenOff = DeviceFlags.SCREEN_OFF.isSet(operator);
            result.contactOnly = DeviceFlags.CONTACT_ONLY.isSet(operator);
            result.capabilities = tokenBuffer.capabilities;
            result.extraData = tokenBuffer.extraData;
            byte count = tokenBuffer.status;
            byte level = (byte) (count & 0x7f);
            boolean highBit = (count & 0x80) != 0;
            // level is the low seven bits; -1 when it is zero and the high bit is clear
            result.statusLevel = level == 0 && !highBit ? -1 : (int) level;
            value = true;
        }
        // Ordinal 5 refreshes lastSeen, the label and serviceInfo only; ordinals 3 and 10 run the
        // full block below; any other ordinal returns after the header check.
        int token = registry.ordinal();
        if (token != 3) {
            if (token == 5) {
                this.clock.getClass();
                result.lastSeen = SystemClock.elapsedRealtime();
                if (tokenBuffer.hasLabel && !feature.equals(result.label)) {
                    result.label = feature;
                    value = true;
                }
                // A serviceInfo change returns true at once, even if nothing else changed.
                if (result.serviceInfo.differsFrom(tokenBuffer.priority)) {
                    result.serviceInfo = tokenBuffer.priority;
                    return true;
                }
                return value;
            }
            if (token != 10) {
                return value;
            }
        }
        this.clock.getClass();
        result.lastSeen = SystemClock.elapsedRealtime();
        // A label change counts only when the packet carries a label; a change in keyIndex or
        // groupId also enters this block.
        if (tokenBuffer.hasLabel && !feature.equals(result.label) || tokenBuffer.keyIndex != result.keyIndex
                || tokenBuffer.groupId != result.groupId) {
            if (tokenBuffer.hasLabel) {
                result.label = feature;
            }
            result.keyIndex = tokenBuffer.keyIndex;
            // The derived key is recomputed from the address hex and the new keyIndex only when
            // AUTH_COC is set; otherwise the old derivedKey stays.
            if (DeviceCapability.AUTH_COC.isSet(tokenBuffer.capabilities)) {
                String address = result.address;
                int i19 = result.keyIndex;
                result.derivedKey = KeyDerivation.derive(StringUtil.hexToBytes(address), i19);
            }
            value = true;
        }
        int i20 = tokenBuffer.groupId;
        // Example: groupId going from 0 to 7 while the local group is 7 and the identity is not
        // empty replaces it with an UNKNOWN_DEVICE identity over DeviceRecord.EMPTY stamped with
        // the entry's lastSeen; a new groupId of 0 never does this. Any groupId change returns
        // true.
        if (i20 != result.groupId) {
            result.groupId = i20;
            ConnectionState statistics = (ConnectionState) this.connectionState;
            if (i20 != 0 && i20 == statistics.localGroupId && !result.identity.isEmpty()) {
                long deadline = result.lastSeen;
                Object operator5 = DeviceIdentity.EMPTY;
                DeviceRecord remote = DeviceRecord.EMPTY;
                DeviceType self = DeviceType.UNKNOWN_DEVICE;
                DeviceIdentity operator6 = new DeviceIdentity(self, remote);
                operator6.lastSeen = deadline;
                result.identity = operator6;
                result.identityHash = operator6.hashCode();
            }
            value = true;
        }
        // Checked after the other fields, so their copies are done before the early return.
        if (result.serviceInfo.differsFrom(tokenBuffer.priority)) {
            result.serviceInfo = tokenBuffer.priority;
            return true;
        }
        return value;
    }

    /**
     * Acts only when the mode is not 0 and a started advertiser exists; it stops it and restarts
     * with the current profile in mode 0, so a second call does nothing.
     */
    public final void updateToLowPowerAdvertise() {
        if (this.advertiseMode != 0 && this.advertiser != null && this.advertiser.started) {
            AppLog.info("BleDiscoveryRepository", "updateToLowPowerAdvertise", "in");
            this.advertiser.stop();
            startAdvertise(this.advertiseProfile, 0);
        }
    }

    @Override
    public final void close() {
        // stopDiscovery runs first so the streams and scan end before the advertiser and scanner
        // are closed; the map is emptied without sending any event, unlike clearDiscoveredDevice.
        AppLog.info("BleDiscoveryRepository", "close", "hashCode: " + Integer.toHexString(hashCode()));
        stopDiscovery();
        Advertiser info = this.advertiser;
        if (info != null) {
            info.close();
            this.advertiser = null;
        }
        ((BleScanRepository) this.scanner).close();
        this.discoveredDevices.clear();
    }

    /**
     * The null checks let it run before any start or a second time; the discovered map is kept, so
     * the next startDiscovery can replay it.
     */
    public final void stopDiscovery() {
        AppLog.info("BleDiscoveryRepository", "stopDiscovery", "hashCode=" + hashCode());
        W1.a_2 subscription = this.scanSubscription;
        if (subscription != null) {
            subscription.e();
            this.scanSubscription = null;
        }
        // Logger entries and the pending identity cache are dropped with the subscription, so a
        // restart begins without them.
        this.logger.entries.clear();
        ((LocalDeviceRepository) this.deviceCache).clearPending();
        ScanFilterSet filters = ScanFilterSet.ALL;
        ((BleScanRepository) this.scanner).stopScan(filters);
        // Only stopped, not closed, so the next startAdvertise reuses it.
        Advertiser sessionHandle = this.advertiser;
        if (sessionHandle != null) {
            sessionHandle.stop();
        }
    }

    /**
     * Does nothing unless discovery is running; the size is logged before clearing, and one event
     * with BleScanResult.EMPTY is sent only when the map held entries.
     */
    public final void clearDiscoveredDevice() {
        if (this.scanSubscription != null) {
            ConcurrentHashMap ownerId = this.discoveredDevices;
            AppLog.info("BleDiscoveryRepository", "clearDiscoveredDevice", "size: " + ownerId.size());
            this.logger.entries.clear();
            ((LocalDeviceRepository) this.deviceCache).clearPending();
            if (!ownerId.isEmpty()) {
                ownerId.clear();
                ConnectionListener sessionRegistry = new ConnectionListener(4, BleScanResult.EMPTY);
                this.deviceConsumer.accept(sessionRegistry);
            }
        }
    }

    /**
     * Sends a found event only once the entry has an identity type other than NOT_SET, a non-zero
     * length, a label and non-empty service text; otherwise nothing is sent.
     */
    public final void emitDeviceAdded(BleScanResult result, String cause) {
        String addr = result.address;
        // For an entry whose identity is not empty, a pending identity under the same address
        // replaces it, read under the macAddress lock; an expired one is removed from the cache
        // and ignored.
        if (!result.identity.isEmpty()) {
            LocalDeviceRepository appSessionManager = (LocalDeviceRepository) this.deviceCache;
            DeviceIdentity identity;
            synchronized (appSessionManager.macAddress) {
                identity = (DeviceIdentity) ((HashMap) appSessionManager.pendingCache).get(addr);
                if (identity != null) {
                    ((NsdServerRepository) appSessionManager.clock).getClass();
                    long l17 = SystemClock.elapsedRealtime();
                    if (identity.isExpired(l17)) {
                        ((HashMap) appSessionManager.pendingCache).remove(addr);
                        identity = null;
                    }
                }
            }
            if (identity != null) {
                result.identity = identity;
                result.identityHash = identity.hashCode();
            }
        }
        if (result.identity.type != DeviceType.NOT_SET && result.length != 0 && result.label != null
                && !result.serviceInfo.text.isEmpty()) {
            AppLog.info("BleDiscoveryRepository", "emitDeviceAdded", "cause[" + cause + "] " + result);
            ConnectionListener consumer = ConnectionListener.found(result);
            this.deviceConsumer.accept(consumer);
        }
    }

    /**
     * Returns a new list of the entries DeviceExpiryFilter kind 0 accepts at the current elapsed
     * time; an empty map returns the shared immutable empty list.
     */
    public final List getActiveDevices() {
        ConcurrentHashMap deviceId = this.discoveredDevices;
        if (!deviceId.isEmpty()) {
            Object info = this.clock;
            info.getClass();
            long l17 = SystemClock.elapsedRealtime();
            return (List) deviceId.values().stream().filter(new DeviceExpiryFilter(0, l17)).collect(Collectors.toList());
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Resolves the identity carried by an identity packet. Response data with no entry for the
     * local prefix, or a contact-only packet whose header has the low three flag bits clear,
     * yields DeviceIdentity.EMPTY.
     */
    public final V1.l_2 handleIdentityPacket(Packet packet) {
        IdentityHeader header = null;
        byte[] bytes = packet.responseData;
        byte[] bytes2 = (byte[]) ((LocalDeviceRepository) this.identityConfig).lastResponses;
        int length = bytes2.length;
        // Needs response data and at least two bytes of local responses; otherwise header stays
        // null.
        if (bytes != null && length >= 2) {
            // three-byte entries: the last two bytes of the local prefix, then a flags byte
            int i2 = 0;
            while (true) {
                // Example: local bytes ending 1A 2B and response data 00 11 05 1A 2B 03: offset 0
                // fails, offset 3 matches and the flags byte is 03. A trailing entry shorter than
                // three bytes is never read.
                if (i2 + 2 < bytes.length) {
                    int offset = length - 2;
                    if (bytes[i2] == bytes2[offset] && bytes[i2 + 1] == bytes2[length - 1]) {
                        header = new IdentityHeader(bytes[i2 + 2]);
                        break;
                    }
                    i2 = i2 + 2 + 1;
                } else {
                    break;
                }
            }
        }
        if (header == null) {
            ActionCommandCommunicator append = this.logger;
            String count = "not target in " + PrivacyMask.maskDeviceId(packet.label) + ", " + StringUtil.toHex(packet.responseData);
            // The miss is logged only when the logger's pendingCount equals the packet hash.
            if (append.pendingCount == packet.hash) {
                AppLog.info(append.tag, "putIdentityPacket", count);
            }
            return V1.l_2.d(DeviceIdentity.EMPTY);
        }
        // Contact-only packet with header flag bits 0 to 2 clear: the pending identity is dropped,
        // and a stored entry with an empty identity is removed and reported lost.
        if (DeviceFlags.CONTACT_ONLY.isSet(packet.kind) && (header.flags & 7) == 0) {
            String address2 = packet.label;
            ((LocalDeviceRepository) this.deviceCache).removePendingDevice(address2);
            BleScanResult option = (BleScanResult) this.discoveredDevices.get(address2);
            if (option != null && option.identity.isEmpty()) {
                AppLog.info("BleDiscoveryRepository", "removeReceiverIdentity", "unset " + PrivacyMask.maskDeviceId(address2));
                removeDevice(address2, "removeReceiverIdentity");
                this.deviceConsumer.accept(ConnectionListener.lost(option));
            }
            ActionCommandCommunicator append4 = this.logger;
            String mask = "identity Off && contact only " + PrivacyMask.maskDeviceId(packet.label);
            if (append4.pendingCount == packet.hash) {
                AppLog.info(append4.tag, "putIdentityPacket", mask);
            }
            return V1.l_2.d(DeviceIdentity.EMPTY);
        }
        Registry features = this.deviceCache;
        String capabilityAlias = packet.label;
        byte[] n = packet.hashData;
        DeviceId request = DeviceId.of(packet.label, packet.extra);
        // Bit 0 of controlFlags sets trusted; the low four bits of deviceType index DeviceKind,
        // and an index past the enum falls to UNKNOWN through the catch.
        boolean value3 = (packet.controlFlags & 1) != 0;
        byte byte7 = (byte) (packet.deviceType & 0xf);
        DeviceKind deviceKind;
        try {
            deviceKind = DeviceKind.values()[byte7];
        } catch (Exception e) {
            deviceKind = DeviceKind.UNKNOWN;
        }
        DeviceRecord result6 = new DeviceRecord(capabilityAlias, n, null, null, request);
        result6.trusted = value3;
        // Visible only with hash data and a kind other than DA or VD.
        result6.visible = n != null && deviceKind != DeviceKind.DA && deviceKind != DeviceKind.VD;
        byte headerFlags = header.flags;
        LocalDeviceRepository repository = (LocalDeviceRepository) features;
        ((NsdServerRepository) repository.clock).getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        V1.l_2 identityTask = null;
        // Under the macAddress lock, a cached identity with the same fingerprint that has not
        // expired is reused with lastSeen touched; any other case stores a new pending identity
        // before resolution starts.
        synchronized (repository.macAddress) {
            DeviceIdentity cached = (DeviceIdentity) ((HashMap) repository.pendingCache).get(capabilityAlias);
            if (cached != null && cached.record.fingerprint == result6.fingerprint && !cached.isExpired(elapsedRealtime)) {
                cached.lastSeen = elapsedRealtime;
                identityTask = V1.l_2.d(cached);
            } else {
                repository.putPendingDevice(DeviceIdentity.fromRecord(result6), elapsedRealtime);
            }
        }
        if (identityTask == null) {
            broadcast.BroadcastManagerImpl appSession = (broadcast.BroadcastManagerImpl) repository.source;
            IdentityConfig service = this.identityConfig;
            V1.l_2 resolved;
            // Resolution runs only when the source can resolve the record and a low three flag bit
            // is set. Bit 0 with a matching local hash gives MY_DEVICE; else bit 1 with family
            // sharing on gives FAMILY_DEVICE combined with the record; else the record alone goes
            // through FamilyDeviceMapper. Example: flags 0x01 with a hash mismatch and bit 1 clear
            // takes the last branch.
            if (appSession.canResolve(result6) && (headerFlags & 7) != 0) {
                byte[] hash = result6.keyA;
                LocalDeviceRepository config = (LocalDeviceRepository) service;
                if (((LocalDevice) config.cacheLock).matchesHash(hash) && (headerFlags & 1) != 0) {
                    D_2 result7 = appSession.resolveDevice(DeviceType.MY_DEVICE, result6);
                    DeviceIdentifier service2 = new DeviceIdentifier(result6, 5);
                    resolved = new i2.h_2(result7, service2, 1);
                } else if ((headerFlags & 2) != 0 && ((LocalDevice) config.cacheLock).familySharing) {
                    resolved = V1.l_2.o(appSession.resolveDevice(DeviceType.FAMILY_DEVICE, result6), appSession.resolveRecord(result6),
                            new FamilyDeviceMapper(result6, headerFlags));
                } else {
                    V1.l_2 result12 = appSession.resolveRecord(result6);
                    FamilyDeviceMapper build2 = new FamilyDeviceMapper(result6, headerFlags);
                    resolved = new i2.h_2(result12, build2, 1);
                }
            } else {
                // Otherwise the identity is UNKNOWN_DEVICE over the record, with no lookup.
                resolved = V1.l_2.d(new DeviceIdentity(DeviceType.UNKNOWN_DEVICE, result6));
            }
            // Every resolved path then goes through DeviceIdentifier mode 0 and DeviceStateUpdater
            // with the flags, record and time read above.
            DeviceIdentifier service3 = new DeviceIdentifier(result6, 0);
            i2.h_2 result16 = new i2.h_2(resolved, service3, 2);
            DeviceStateUpdater callLog = new DeviceStateUpdater(repository, headerFlags, result6, elapsedRealtime);
            identityTask = new i2.d(result16, callLog, 3);
        }
        // Both the cached and the resolved task are returned with the pools scheduler passed in.
        return identityTask.e(this.schedulers.scheduler());
    }

    /**
     * Returns the removed entry, or null when no entry had that address, in which case nothing
     * else changes.
     */
    public final BleScanResult removeDevice(String address, String reason) {
        ConcurrentHashMap deviceId = this.discoveredDevices;
        BleScanResult result2 = (BleScanResult) deviceId.remove(address);
        if (result2 != null) {
            String info = "REMOVED(" + reason + ") " + PrivacyMask.maskDeviceId(address);
            AppLog.info("BleDiscoveryRepository", "removeDevice", info);
            DeviceIdentity capabilities = result2.identity;
            // The pending identity is dropped only when the entry's identity is empty and expired;
            // logger entries under the address go for any removed entry.
            if (capabilities.isEmpty()) {
                NsdServerRepository counter = this.clock;
                counter.getClass();
                long l17 = SystemClock.elapsedRealtime();
                if (capabilities.isExpired(l17)) {
                    ((LocalDeviceRepository) this.deviceCache).removePendingDevice(address);
                }
            }
            this.logger.removeByTag(address);
        }
        return result2;
    }
}
