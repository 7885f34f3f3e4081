/*
 * Bundles several small callbacks for BleDiscoveryRepository in one class, and the type number
 * given to the constructor selects which branch of accept or apply runs. accept reacts to timer
 * ticks, BLE on/off, local device changes, logged packets, scan results and connection events.
 * apply turns a received packet into a Task yielding a BleScanResult, supplies the device
 * observation, or sets the initial advertising profile. test filters packets by kind for every
 * type, and all branches read or write state on the owning repository.
 */
package app.identity;

import java.util.concurrent.ConcurrentHashMap;

import bluetooth.Packet;
import app.chain.Chain;
import app.config.AppConfig;
import app.mde.device.LocalDevice;
import app.connection.TaskDispatcher;
import app.connection.TaskDispatcher2;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.listener.ConnectionListener;
import radio.RadioHolder;
import app.device2.LocalDeviceRepository;
import scan.BleScanResult;
import app.task.Task;
import app.util.AppLog;

public final class DiscoveryCallbacks implements ObjectConsumer, ErrorHandler, Function2 {
    public final int type;
    public final BleDiscoveryRepository owner;

    public DiscoveryCallbacks(BleDiscoveryRepository ibleAdvertisingRepository, int i) {
        type = i;
        owner = ibleAdvertisingRepository;
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 0:
                Long tick = (Long) o;
                BleDiscoveryRepository.notifyActiveDevices(owner);
                break;
            case 1:
                Boolean enabled = (Boolean) o;

                BleDiscoveryRepository adv = owner;

                // When BLE comes back, advertising restarts with the current profile and mode, but
                // only if the advertiser had been started. When BLE goes off, the discovered
                // devices are cleared.
                if (enabled) {
                    Advertiser advertiser = adv.advertiser;
                    if (advertiser != null && advertiser.started) {
                        adv.startAdvertise(adv.advertiseProfile, adv.advertiseMode);
                    }
                } else {
                    adv.clearDiscoveredDevice();
                }
                break;

            case 2:
                LocalDevice device = (LocalDevice) o;

                BleDiscoveryRepository adv2 = owner;
                LocalDevice newProfile = device;

                // A profile equal to the current one is ignored, so advertising restarts only on
                // an actual change.
                if (!adv2.advertiseProfile.equals(newProfile)) {

                    adv2.advertiseProfile = newProfile;

                    AppLog.debug("BleDiscoveryRepository",
                            "getLocalDeviceChanged",
                            "setLocalDevice:" + newProfile.toString());

                    PacketFactory optionalPacketFactory = (PacketFactory) adv2.advertiseFactory;

                    RadioHolder bleController = (RadioHolder) optionalPacketFactory.host;

                    // The new device is pushed into the RadioHolder behind the packet factory,
                    // which PacketFactory.buildPacket reads for its availability check and
                    // payload.
                    bleController.localDevice = newProfile;
                    Advertiser advertiser = adv2.advertiser;
                    if (advertiser != null && advertiser.started) {
                        adv2.startAdvertise(adv2.advertiseProfile, adv2.advertiseMode);
                    }

                }

                break;
            case 4:
                final Packet p = (Packet) o;
                owner.logger.store(p, "getBlePacket", AppConfig.TAG_BLE_PACKET);
                break;

            case 6:
                BleScanResult scanResult = (BleScanResult) o;

                // EMPTY marks a packet that did not change any record, so nothing is emitted for
                // it.
                if (scanResult != BleScanResult.EMPTY) {

                    BleDiscoveryRepository repository = owner;

                    repository.emitDeviceAdded(scanResult, "packet");
                }

                break;
            case 7:
                ConnectionListener listener = (ConnectionListener) o;
                owner.updateToLowPowerAdvertise();
                break;
            // Any type not listed above, 3 for example, starts discovery; the argument must still
            // be a Boolean for the cast.
            default:
                Boolean bleEnabled = (Boolean) o;
                BleDiscoveryRepository.startDiscovery(owner);
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (type) {
            case 5:
                final Packet p = (Packet) obj;
                final BleDiscoveryRepository repository = owner;

                final ConcurrentHashMap discoveredRecords = repository.discoveredDevices;
                final String tmpAddress = p.sourceAddress;

                Task tmp;
                // Kinds 3 to 5 create or update a record keyed by source address. Kinds 6 and 7
                // reuse cached scan data for identity handling, and kind 10 goes through identity
                // handling with a follow-up that knows the address. Any other kind yields EMPTY.
                switch (p.platform.ordinal()) {
                    case 3:
                    case 4:
                    case 5:
                        final DeviceCreator deviceCreator = new DeviceCreator(tmpAddress, 0);
                        // computeIfAbsent on the concurrent map creates at most one record per
                        // address, so two packets from one new device share the same record.
                        final BleScanResult car = (BleScanResult) discoveredRecords.computeIfAbsent(tmpAddress, deviceCreator);
                        final boolean updateDeviceFromPacket = repository.updateDeviceFromPacket(car, p);

                        // The result is EMPTY when the packet changed nothing, and accept type 6
                        // then drops it.
                        tmp = Task.of(!updateDeviceFromPacket ? BleScanResult.EMPTY : car);
                        break;
                    case 6:
                    case 7:
                        final BleScanResult cached = (BleScanResult) discoveredRecords.get(tmpAddress);

                        if (cached != null) {
                            // Scan data is copied from the cached record so identity handling can
                            // see it; with no record, the packet keeps its own data.
                            p.scanData = cached.scanData;
                        }

                        final Task handleIdentityPacket = repository.handleIdentityPacket(p);
                        final TaskDispatcher identityResultTask = new TaskDispatcher(2, cached, p);

                        tmp = new Chain(handleIdentityPacket, identityResultTask, 1);
                        break;
                    case 10:
                        final Task handleIdentityPacket2 = repository.handleIdentityPacket(p);
                        final TaskDispatcher2 taskDispatcher2 = new TaskDispatcher2(repository, tmpAddress, p, 2);

                        tmp = new Chain(handleIdentityPacket2, taskDispatcher2, 1);
                        break;
                    default:
                        tmp = Task.of(BleScanResult.EMPTY);
                        break;
                }
                return tmp;
            case 8:
                Boolean trigger = (Boolean) obj;
                final LocalDeviceRepository devices = (LocalDeviceRepository) owner.identityConfig;

                return devices.observeDevices();
            default:
                // Stores the given LocalDevice as the advertising profile and returns TRUE.
                owner.advertiseProfile = (LocalDevice) obj;
                return Boolean.TRUE;
        }
    }

    /**
     * The check does not depend on type. The kinds it admits are exactly the kinds with a
     * dedicated branch in apply type 5, and kinds 3 and 4 pass only under the conditions noted
     * below.
     */
    @Override
    public boolean test(Object o) {
        Packet packet = (Packet) o;

        int tmp = packet.platform.ordinal();

        // Kinds 3 and 4 pass only when logging is on or flag 0x400 is set; 5, 6, 7 and 10 always pass.
        switch (tmp) {
            case 3:
            case 4:
                if (!owner.loggingEnabled &&
                        ((packet.controlFlags & 0x400) == 0)) {
                    return false;
                }
                return true;
            case 5:
            case 6:
            case 7:
            case 0xA:
                return true;
            default:
                return false;
        }
    }

}
