/*
 * Routes discovery events into the shared device cache of a DiscoveryRequestUseCaseImpl, and the
 * constructor's integer chooses the source: 0 for BLE scan results, 1 for NSD services, 2 for
 * continuity devices and any other value for aware devices. Each event arrives wrapped in a
 * ConnectionListener whose kind is 1 for found and 2 for lost. The BLE branch also accepts kind 4
 * to drop everything, and every branch ignores other kinds. All branches read and change the use
 * case's maps and report on its single eventBus, so each branch sees the entries the others have
 * stored. A BLE found event can be held back on a timer, and a later NSD found event for the same
 * device cancels that timer.
 */
package app.connection;

import app.aware.AwareEnvironment;
import app.device.BleDevice;
import app.listener.ConnectionListener;
import bluetooth.FieldMatcher;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import app.config.AppConfig;
import config.ResponseType;
import app.continuity.discovery.ContinuityDiscoveryManager;
import app.mde.device.DecodedText;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceLinkState;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.DeviceKind;
import app.mde.device.ConnectionType;
import app.capability.DeviceCapability;
import app.discovery.event.AwareDeviceEvent;
import scan.BleScanResult;
import app.events.ContinuityDeviceEvent;
import app.discovery.NsdServiceEvent;
import observers.ConsumerObserver;
import app.social.ContinuityCallback;
import app.state.ConnectionState;
import app.store.DeviceStore;
import app.state.BooleanStateHolder;
import app.device3.ThreadPools;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.ValueMapper;
import app.wifi.aware.WifiStateManagerImpl;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Each branch casts the payload to its own source's event type, so a handler built for one source
 * fails with ClassCastException if it is given another source's events.
 */
public final class DiscoveryEventHandler implements Consumer {

    public final DiscoveryRequestUseCaseImpl useCase;
    public final int kind;

    public DiscoveryEventHandler(DiscoveryRequestUseCaseImpl useCase, int i) {
        this.kind = i;
        this.useCase = useCase;
    }

    @Override
    public final void accept(Object obj) {
        BleDevice bleDevice;
        switch (this.kind) {
            case 0:
                ConnectionListener bleDeviceEvent = (ConnectionListener) obj;
                HashMap devices = this.useCase.devicesByAddress;
                HashMap mobileDevices = this.useCase.mobileDevicesByAddress;
                BooleanStateHolder eventBus = this.useCase.eventBus;
                // The payload is cast before the kind is checked, so even an all-lost event must
                // carry a BleScanResult or a null payload.
                BleScanResult event = (BleScanResult) bleDeviceEvent.payload;
                int eventKind = bleDeviceEvent.kind;
                if (eventKind != 1) {
                    if (eventKind != 2) {
                        // Kind 4 empties every cache, which also disposes pending delayed-found
                        // timers through clearCaches, and then emits a kind-4 event carrying
                        // BleDevice.NONE.
                        if (eventKind == 4) {
                            AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveBleDeviceEvent", "[all lost] ");
                            this.useCase.clearCaches();
                            BleDevice bleDevice2 = BleDevice.NONE;
                            eventBus.emit(new ConnectionListener(4, bleDevice2));
                            return;
                        }
                        return;
                    }
                    // A lost device is first removed under its advertised address. That lookup
                    // misses entries stored under a MAC-derived key, so the fallback filters the
                    // stored values with ConnectionFilter(4) and FieldMatcher(address, 2), maps
                    // the first match through ValueMapper(6) and removes by that key. With no
                    // match the key is null, and HashMap.remove(null) removes nothing unless a
                    // null key is stored.
                    String deviceId = event.address;
                    bleDevice = (BleDevice) devices.remove(deviceId);
                    if (bleDevice == null) {
                        bleDevice = (BleDevice) devices.remove(devices.values().stream().filter(new ConnectionFilter(4)).filter(new FieldMatcher(deviceId, 2)).map(new ValueMapper(6)).findFirst().orElse(null));
                    }
                    // Only an entry that was actually removed is reported, and its pending
                    // delayed-found timer is disposed before the lost event goes out.
                    if (bleDevice != null) {
                        AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveBleDeviceEvent", "[lost] " + bleDevice);
                        this.useCase.cancelDuplicateRemoval(bleDevice);
                        eventBus.emit(ConnectionListener.lost(bleDevice));
                        return;
                    }
                    return;
                }
                String address = event.address;
                // condition stays true when nothing is stored under the advertised address, or
                // when the stored entry has an empty rawAddress, which the continuity branch never
                // sets. The lookup runs before the new record is put, so it reflects the earlier
                // state. Only a sighting that keeps condition true may have its found event
                // deferred below.
                boolean condition = true;
                BleDevice found = (BleDevice) devices.get(address);
                if (found != null && !found.rawAddress.isEmpty()) {
                    condition = false;
                }
                ContinuityDiscoveryManager disco = this.useCase.scanController;
                DeviceType idType = event.identity.type;
                DeviceType type = DeviceType.MY_DEVICE;
                boolean isMyDevice = idType == type;
                boolean mobileType = false;
                // A MY_DEVICE identity whose kind code names a mobile or tablet is keyed by the
                // MAC in its detail rather than by the advertised address.
                if (isMyDevice) {
                    byte KindCode = event.kindCode;
                    DeviceKind coarseType = DeviceKind.UNKNOWN;
                    try {
                        // values()[code] throws ArrayIndexOutOfBoundsException for codes past the
                        // last constant and for negative bytes, and the catch leaves UNKNOWN in
                        // those cases. The same lookup is repeated twice further down.
                        coarseType = DeviceKind.values()[KindCode];
                    } catch (Exception e) {
                        // codes outside the known range stay UNKNOWN
                    }
                    if (coarseType == DeviceKind.MOBILE || coarseType == DeviceKind.TABLET) {
                        mobileType = true;
                    }
                }
                boolean isMobileOrTablet = mobileType;
                String key = address;
                if (isMobileOrTablet) {
                    DeviceDetail info = event.identity.detail;
                    String mac = null;
                    if (info != null) {
                        mac = info.macAddress;
                    }
                    if (mac != null) {
                        // Colons are stripped so the key is the bare hex digits, e.g.
                        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. With no detail or no MAC, the
                        // advertised address stays the key.
                        key = mac.replace(":", "");
                    }
                }


                bleDevice = new BleDevice(key);
                bleDevice.rawAddress = address;
                String gentriId = bleDevice.id;
                // addressChanged is true when the constructed device's id differs from the
                // advertised address, and the duplicate check below depends on it.
                bleDevice.addressChanged = !address.equals(gentriId);
                bleDevice.nameA = event.nameA;
                bleDevice.nameB = event.nameB;
                // extendedFlag is written only when pairing support was detected at construction;
                // otherwise it keeps the BleDevice default.
                if (this.useCase.supportsPairing) {
                    bleDevice.extendedFlag = (event.flags & 32) != 0;
                }
                bleDevice.rawBytes = event.rawBytes;
                byte[] data = bleDevice.rawBytes;
                // hasRawBytes is false for null data, for fewer than three bytes, or for three
                // leading zero bytes: {0,0,0,7} gives false and {1,0,0} gives true.
                if (data == null || data.length < 3) {
                    bleDevice.hasRawBytes = false;
                } else if (data[0] == 0 && data[1] == 0 && data[2] == 0) {
                    bleDevice.hasRawBytes = false;
                } else {
                    bleDevice.hasRawBytes = true;
                }
                bleDevice.pairable = (event.flags & 16) != 0;
                byte KindCode2 = event.kindCode;

                DeviceKind coarseType2 = DeviceKind.UNKNOWN;
                try {
                    coarseType2 = DeviceKind.values()[KindCode2];
                } catch (Exception e) {
                }
                // The event's length field is what gets stored as the device's rssi.
                int rssi = event.length;
                bleDevice.deviceKind = coarseType2;
                bleDevice.rssi = rssi;
                bleDevice.statusText = event.serviceInfo;
                bleDevice.extraFlag = event.extraFlag;
                // tagged and txPower are filled only where supportsLegacyAdvertising holds, which
                // needs Android 14 and extended advertising; elsewhere they keep their defaults.
                if (this.useCase.supportsLegacyAdvertising) {
                    boolean hasT = (event.flags2 & 2) != 0;
                    final int txValue = event.txValue;
                    bleDevice.tagged = hasT;
                    bleDevice.txPower = txValue;
                }
                bleDevice.tagA = event.tagA;
                bleDevice.tagB = event.tagB;
                bleDevice.tagC = event.tagC;
                bleDevice.flags = event.statusFlags;
                bleDevice.serviceA = event.serviceA;
                bleDevice.identity = event.identity;
                // the transports its adverts give (DeviceCapability bits)
                for (DeviceCapability capability : DeviceCapability.values()) {
                    // AUTH_COC is skipped even when its bit is set. Every other set capability is
                    // converted to a ConnectionType through its numeric value.
                    if (capability != DeviceCapability.AUTH_COC && capability.isSet(event.capabilities)) {
                        bleDevice.connectionMethods.add(ConnectionType.fromValue(capability.value));
                    }
                }
                // With bit 16 set and NSD enabled, NSD state already received for this raw address
                // is copied in. A device whose service was seen before its advert therefore starts
                // with that link state.
                if ((event.flags & 16) != 0 && ((ConnectionState) this.useCase.settings).nsdEnabled) {
                    NsdServiceEvent nsdService = (NsdServiceEvent) this.useCase.nsdServices.get(bleDevice.rawAddress);
                    if (nsdService != null) {
                        final DeviceLinkState linkState = nsdService.linkState;
                        final int rssi2 = nsdService.rssi;
                        bleDevice.nsdLinkState = linkState;
                        bleDevice.nsdRssi = rssi2;
                    }
                }
                // Under bit 32, a device with tagA set drops any cached aware event for its key,
                // which matches the aware branch, since that branch never marks tagA devices.
                // Otherwise the cached event's signal becomes awareRssi, or aware is cleared when
                // no event is cached.
                if ((event.flags & 32) != 0) {
                    if (event.tagA) {
                        disco.eventsById.remove(key);
                    } else {
                        final AwareDeviceEvent awareDevice = (AwareDeviceEvent) disco.eventsById.get(key);
                        if (awareDevice != null) {
                            final int signal = awareDevice.signal;
                            bleDevice.aware = true;
                            bleDevice.awareRssi = signal;
                        } else {
                            bleDevice.aware = false;
                            bleDevice.awareRssi = 0;
                        }
                    }
                }
                // Flags are recomputed only after identity and the other fields are set, because
                // computeDeviceFlags reads the identity and the statusFlags copied above; its
                // result replaces them.
                bleDevice.flags = this.useCase.computeDeviceFlags(bleDevice);
                // put replaces any earlier entry under the same key, so repeated adverts refresh a
                // single record. Mobile devices are also indexed by raw address so later events
                // for that address can reach them.
                devices.put(key, bleDevice);
                if (isMobileOrTablet) {
                    mobileDevices.put(address, bleDevice);
                }
                DeviceKind idKind = DeviceKind.UNKNOWN;
                try {
                    idKind = DeviceKind.values()[event.kindCode];
                } catch (Exception e) {
                }
                // Duplicate cleanup for mobiles and tablets works in two ways. For a MY_DEVICE
                // identity whose id differs from the advertised address, the entry stored under
                // the raw address is the duplicate. For other identities, the record that a
                // MY_DEVICE advert indexed under this raw address is removed by its id. Any
                // removed duplicate has its timer disposed and is reported with event kind 3.
                if (idKind == DeviceKind.MOBILE || idKind == DeviceKind.TABLET) {
                    BleDevice check = null;
                    if (bleDevice.identity.type == type) {
                        check = bleDevice.addressChanged ? (BleDevice) devices.remove(address) : null;
                    } else {
                        check = (BleDevice) mobileDevices.remove(address);
                        if (check != null) {
                            check = (BleDevice) devices.remove(check.id);
                        }
                    }
                    if (check != null) {
                        AppLog.info("DiscoveryRequestUseCaseImpl", "removeDuplicatedDeviceIfExist", "[deleted] duplicated " + check);
                        this.useCase.cancelDuplicateRemoval(check);
                        eventBus.emit(new ConnectionListener(3, check));
                    }
                }
                // The found event is deferred when this is a new sighting, NSD is enabled, and the
                // device is pairable but has no available NSD link. In addition, either aware must
                // be available or the store must report P2P-hotspot concurrency for its raw bytes.
                if (condition) {
                    BroadcastManagerImpl deviceManager = this.useCase.deviceManager;
                    boolean nsdEnabledCheck = ((ConnectionState) deviceManager.stateHolder).nsdEnabled;
                    if (nsdEnabledCheck && bleDevice.pairable && !bleDevice.nsdLinkState.isAvailable()) {
                        if (((WifiStateManagerImpl) (AwareEnvironment) deviceManager.awareEnv).isAwareAvailable()
                                || ((DeviceStore) deviceManager.deviceStore).isP2pHotspotConcurrencySupported(bleDevice.rawBytes)) {
                            // Any earlier timer for this id is disposed first so only one is ever
                            // pending. The new observer runs TaskDispatcher(1) for this device
                            // after AppConfig.DEFAULT's timeout on the discovery scheduler. It is
                            // stored under the device id, which cancelDuplicateRemoval looks up,
                            // so an NSD found event that arrives first disposes it and emits found
                            // itself.
                            this.useCase.cancelDuplicateRemoval(bleDevice);
                            HashMap pendingRemovals = this.useCase.pendingDuplicateRemovals;
                            AppConfig appConfig = AppConfig.DEFAULT;
                            ThreadPools threadPools = this.useCase.scheduler;
                            AlgorithmUtils obs = AlgorithmUtils.create(appConfig.timeoutMs, appConfig.unit, threadPools.getDiscoveryScheduler());
                            TaskDispatcher action = new TaskDispatcher(1, this.useCase, bleDevice);
                            ContinuityCallback errHandler = new ContinuityCallback(26);
                            ConsumerObserver observer = new ConsumerObserver(0, errHandler, action);
                            obs.subscribe(observer);
                            pendingRemovals.put(gentriId, observer);
                            // Returning here skips the immediate found emission below.
                            return;
                        }
                    }
                }
                // Every found advert that is not deferred reaches this point, including adverts
                // for devices already stored, so each refresh produces a found event.
                AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveBleDeviceEvent", "[found] " + bleDevice);
                eventBus.emit(ConnectionListener.found(bleDevice));
                return;
            case 1:
                ConnectionListener nsdDeviceEvent = (ConnectionListener) obj;
                BooleanStateHolder nsdEventBus = this.useCase.eventBus;
                HashMap nsdServices = this.useCase.nsdServices;
                // NSD services are keyed by serviceName, and that same name is treated as a device
                // address in findDeviceByAddress.
                NsdServiceEvent nsdEvent = (NsdServiceEvent) nsdDeviceEvent.payload;
                int nsdEventKind = nsdDeviceEvent.kind;
                if (nsdEventKind != 1) {
                    if (nsdEventKind != 2) {
                        return;
                    }
                    String nsdServiceName = nsdEvent.serviceName;
                    nsdServices.remove(nsdServiceName);
                    // Lost resets the link to UNLINKED with rssi 0 and re-emits the device as
                    // found, so subscribers get the updated record rather than a removal.
                    BleDevice deviceFromNsd = this.useCase.findDeviceByAddress(nsdServiceName);
                    if (deviceFromNsd != null) {
                        deviceFromNsd.nsdLinkState = DeviceLinkState.UNLINKED;
                        deviceFromNsd.nsdRssi = 0;
                    }
                    if (deviceFromNsd != null) {
                        AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveNsdDeviceEvent", "[lost] " + deviceFromNsd);
                        nsdEventBus.emit(ConnectionListener.found(deviceFromNsd));
                        return;
                    }
                    return;
                }
                String nsdSvc = nsdEvent.serviceName;
                // The service is stored even when no device matches yet, so a later BLE advert for
                // that address can pick up its link state.
                nsdServices.put(nsdSvc, nsdEvent);
                BleDevice deviceForNsd = this.useCase.findDeviceByAddress(nsdSvc);
                if (deviceForNsd != null) {
                    final DeviceLinkState nsdState = nsdEvent.linkState;
                    final int nsdRawRssi = nsdEvent.rssi;
                    deviceForNsd.nsdLinkState = nsdState;
                    deviceForNsd.nsdRssi = nsdRawRssi;
                    // Flags are recomputed with the new link fields in place.
                    deviceForNsd.flags = this.useCase.computeDeviceFlags(deviceForNsd);
                }
                if (deviceForNsd != null) {
                    AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveNsdDeviceEvent", "[found] " + deviceForNsd);
                    // Disposing the pending timer here means the device is reported by this event
                    // instead of when the timer expires.
                    this.useCase.cancelDuplicateRemoval(deviceForNsd);
                    nsdEventBus.emit(ConnectionListener.found(deviceForNsd));
                    return;
                }
                return;
            case 2:
                ConnectionListener continuityDeviceEvent = (ConnectionListener) obj;
                BooleanStateHolder contEventBus = this.useCase.eventBus;
                HashMap contDevices = this.useCase.devicesByAddress;
                ContinuityDeviceEvent continuityEvent = (ContinuityDeviceEvent) continuityDeviceEvent.payload;
                String contAddr = continuityEvent.address;
                DeviceKind contKind = continuityEvent.deviceKind;
                int contEventKind = continuityDeviceEvent.kind;
                if (contEventKind != 1) {
                    if (contEventKind != 2) {
                        return;
                    }
                    // Lost removes only entries with an empty rawAddress, so a record that a BLE
                    // advert has stored under the same address is kept.
                    BleDevice continuityDeviceToLost = (BleDevice) contDevices.get(contAddr);
                    if (continuityDeviceToLost != null && continuityDeviceToLost.rawAddress.isEmpty()) {
                        contDevices.remove(contAddr);
                        AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveContinuityDeviceEvent", "[lost] " + continuityDeviceToLost);
                        contEventBus.emit(ConnectionListener.lost(continuityDeviceToLost));
                        return;
                    }
                    return;
                }
                // A found event for an address already stored, whether by BLE or by an earlier
                // continuity event, is ignored, so continuity never overwrites an existing record.
                if (contDevices.containsKey(contAddr)) {
                    return;
                }
                // The continuity record has rssi 0 and a continuity status text built from the
                // name, or from an empty string when the name is null. Its identity is MY_DEVICE
                // with an empty record, and the detail holds the kind label, secret, a new 16-byte
                // array, model and name.
                BleDevice newContDevice = new BleDevice(contAddr);
                newContDevice.deviceKind = contKind;
                newContDevice.rssi = 0;
                String labelName = continuityEvent.name;
                if (labelName == null) {
                    labelName = "";
                }
                newContDevice.statusText = new DecodedText(ResponseType.CONTINUITY, labelName, false);
                newContDevice.tagA = false;
                DeviceRecord deviceRecord = DeviceRecord.EMPTY;
                DeviceDetail detail = DeviceDetail.create(contKind.label, continuityEvent.secret, new byte[16], continuityEvent.model, continuityEvent.name);
                DeviceIdentity idObj = new DeviceIdentity(DeviceType.MY_DEVICE, deviceRecord);
                idObj.detail = detail;
                newContDevice.identity = idObj;
                contDevices.put(contAddr, newContDevice);
                AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveContinuityDeviceEvent", "[found] " + newContDevice);
                contEventBus.emit(ConnectionListener.found(newContDevice));
                return;
            default:
                ConnectionListener awareDeviceEvent = (ConnectionListener) obj;
                BooleanStateHolder awareEventBus = this.useCase.eventBus;
                AwareDeviceEvent awareDeviceEventPayload = (AwareDeviceEvent) awareDeviceEvent.payload;
                int awareEventKind = awareDeviceEvent.kind;
                if (awareEventKind != 1) {
                    if (awareEventKind != 2) {
                        return;
                    }
                    // The payload address goes through findDeviceByAddress, so it can match either
                    // by key or through the fallback search.
                    BleDevice awareDeviceToLost = this.useCase.findDeviceByAddress(awareDeviceEventPayload.address);
                    // Lost acts only on devices currently marked aware, so a repeated lost event
                    // emits nothing. As in the NSD branch, the update is emitted as found.
                    if (awareDeviceToLost != null && awareDeviceToLost.aware) {
                        awareDeviceToLost.aware = false;
                        awareDeviceToLost.awareRssi = 0;
                        AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveAwareDeviceEvent", "[lost] " + awareDeviceToLost);
                        awareEventBus.emit(ConnectionListener.found(awareDeviceToLost));
                        return;
                    }
                    return;
                }
                BleDevice awareFoundDevice = this.useCase.findDeviceByAddress(awareDeviceEventPayload.address);
                // Devices with tagA set are never marked aware, which agrees with the BLE branch
                // dropping their cached aware events.
                if (awareFoundDevice != null && !awareFoundDevice.tagA) {
                    final int signal2 = awareDeviceEventPayload.signal;
                    awareFoundDevice.aware = true;
                    awareFoundDevice.awareRssi = signal2;
                    AppLog.info("DiscoveryRequestUseCaseImpl", "onReceiveAwareDeviceEvent", "[found] " + awareFoundDevice);
                    awareEventBus.emit(ConnectionListener.found(awareFoundDevice));
                    return;
                }
                return;
        }
    }
}
