/*
 * Reacts to discovery events for a ContinuityDiscoveryManager, reading and changing its fields
 * directly. One branch turns an Aware discovery response into a device event, stores it in the
 * manager's map by id and sends a found notice to the manager's sink. Another branch sets the
 * manager's enabled flag. The default branch handles a reachable BLE device of certain kinds: it
 * builds a device-info protobuf from local keys and addresses, wraps it in a discovery filter and
 * posts its bytes to the Aware publisher. test gates BLE devices on the same enabled flag that the
 * second branch sets.
 */
package app.continuity.discovery;

import app.connection.DispatchTask;

import advertise.NsdAdvertiser;
import app.command.DeviceCapabilities;

import app.device.proto.DeviceInfo2;
import app.device.proto.DiscoveryFilter;
import app.device.proto.IdentifyResponse;

import android.os.SystemClock;

import com.google.protobuf.C_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;

import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;
import app.mde.device.DecodedText;
import app.mde.device.LocalDevice;
import app.mde.device.MessageKind;

import app.device.BleDevice;
import app.listener.ConnectionListener;

import config.ResponseType;

import app.discovery.event.AwareDeviceEvent;

import app.wifi.aware.AwarePublisher;
import app.wifi.aware.AwareSessionBase;

import app.aware.ClientHandle;

import app.functional.ObjectConsumer;
import app.functional.ObjectPredicate;

import app.device4.SemPlatform;

import app.visibility.VisibilityController;

public final class ConnectionEventHandler implements ObjectConsumer, ObjectPredicate {
    public final int kind;
    public final ContinuityDiscoveryManager owner;

    public ConnectionEventHandler(ContinuityDiscoveryManager continuityDiscoveryManager, int i) {
        this.kind = i;
        this.owner = continuityDiscoveryManager;
    }

    @Override
    public final boolean test(Object obj) {
        BleDevice bleDevice = (BleDevice) obj;
        // The device itself is not examined and kind does not matter: every device passes while
        // enabled is true, and none passes while it is false.
        return this.owner.enabled;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                AwareEndpoint awareEndpoint = (AwareEndpoint) obj;
                AwarePeer awarePeer = awareEndpoint.peer;
                // Assumes the service info has a discovery response, as BleCallbackDispatcher test
                // kind 0 checks.
                IdentifyResponse identifyResponse = awareEndpoint.serviceInfo.getDiscoveryResponse();
                DeviceInfo2 deviceInfo = identifyResponse.getDeviceInfo();
                AwareDeviceEvent awareDeviceEvent = new AwareDeviceEvent(awarePeer.peerName);
                awareDeviceEvent.setTypeAndSubType((byte) deviceInfo.getDeviceProperty(), deviceInfo.getDeviceSubType());
                awareDeviceEvent.serviceType = (short) deviceInfo.getServiceType();
                ContinuityDiscoveryManager continuityDiscoveryManager = this.owner;
                // elapsedRealtime counts monotonically from boot, so event ages still compare
                // correctly if the wall clock changes.
                awareDeviceEvent.timestamp = SystemClock.elapsedRealtime();
                byte[] byteArray = deviceInfo.getDeviceName().v();
                awareDeviceEvent.decoded = DecodedText.decode(ResponseType.EXTENDED_RESPONSE, byteArray);
                awareDeviceEvent.feature = (byte) deviceInfo.getServiceFeature();
                awareDeviceEvent.maxLength = deviceInfo.getMaxMessageLength();
                byte media = (byte) identifyResponse.getMedia();
                // The low seven bits hold the media value. Worked cases: media 0x85 gives 5, 0x80
                // gives 0 because the top bit is set, and 0x00 gives -1.
                byte b = (byte) (media & Byte.MAX_VALUE);
                // -1 when neither the low bits nor the top bit carry a media value
                awareDeviceEvent.mediaType = (b != 0 || (((media & 128) != 0) ? 1 : 0) != 0) ? b : -1;
                awareDeviceEvent.contactOnly = identifyResponse.getIsContactOnly();
                // put replaces any earlier event with the same id, so a peer found again keeps
                // only its newest event, while the sink is told every time.
                continuityDiscoveryManager.eventsById.put(awareDeviceEvent.id, awareDeviceEvent);
                continuityDiscoveryManager.sink.accept(ConnectionListener.found(awareDeviceEvent));
                break;
            }
            case 1:
                // Setting false also empties eventsById; see updateEnabled.
                ContinuityDiscoveryManager.updateEnabled(this.owner, (Boolean) obj);
                break;
            default: {
                BleDevice bleDevice = (BleDevice) obj;
                ContinuityDiscoveryManager continuityDiscoveryManager2 = this.owner;
                ClientHandle clientHandle = continuityDiscoveryManager2.serviceRegistry;
                // Only an available, connectable device whose kind ordinal is 2 to 5 can start a
                // publish; anything else is dropped without effect.
                if (bleDevice.available) {
                    if (bleDevice.connectable) {
                        int ordinal = bleDevice.deviceKind.ordinal();
                        if (ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 5) {
                            VisibilityController requestGate = continuityDiscoveryManager2.requestGate;
                            MessageKind messageKind = MessageKind.REQUEST;
                            // The conditions are checked left to right, so addPreEnable for
                            // REQUEST is called first. It runs even while a send is in progress or
                            // the scanner has no capacity.
                            if (((PhoneVisibilityRepository) requestGate).addPreEnable(messageKind) && !continuityDiscoveryManager2.sending && continuityDiscoveryManager2.scanner.hasCapacity()) {
                                // This is set before the payload is built, so a second device
                                // arriving meanwhile fails the check above; nothing in this method
                                // clears it.
                                continuityDiscoveryManager2.sending = true;
                                // The factory's payload host hands on the shared device info.
                                DeviceCapabilities discoveryPayload = (DeviceCapabilities) ((NsdAdvertiser) continuityDiscoveryManager2.transport).settings.getSessionToken();
                                byte privacyFlag = discoveryPayload.generateNonce();
                                C_2 deviceInfoBuilder = DeviceInfo2.newBuilder();
                                byte deviceProperty = discoveryPayload.getKey(true);
                                // Each setter writes into builder.K and is preceded by a c() call
                                // on the builder; keep that pairing for any field you add.
                                deviceInfoBuilder.c();
                                DeviceInfo2.setDeviceProperty((DeviceInfo2) deviceInfoBuilder.K, deviceProperty);
                                short serviceType = discoveryPayload.buildFlags(true);
                                deviceInfoBuilder.c();
                                DeviceInfo2.setServiceType((DeviceInfo2) deviceInfoBuilder.K, serviceType);
                                // One nonce drives both the encoded contact id and the privacy
                                // flag, so the two always match in a published payload.
                                byte[] contactId = discoveryPayload.buildSeedBytes(privacyFlag);
                                k_2 contactIdBytes = l_2.k(contactId, 0, contactId.length);
                                deviceInfoBuilder.c();
                                DeviceInfo2.setEncodedContactId((DeviceInfo2) deviceInfoBuilder.K, contactIdBytes);
                                deviceInfoBuilder.c();
                                DeviceInfo2.setPrivacyFlag((DeviceInfo2) deviceInfoBuilder.K, privacyFlag);
                                // The kind 0 branch reads this same field back into maxLength for
                                // peers it finds.
                                int maxServiceInfoLength = ((AwareSessionBase) clientHandle).getMaxServiceInfoLength();
                                deviceInfoBuilder.c();
                                DeviceInfo2.setMaxMessageLength((DeviceInfo2) deviceInfoBuilder.K, maxServiceInfoLength);
                                LocalDevice localDevice = discoveryPayload.profile;
                                // Account, family id and address are added only when the local
                                // device has an account id. The family id only when it has one.
                                if (localDevice.accountFirstValid) {
                                    byte[] publicKey = localDevice.getPublicKey();
                                    k_2 accountIdBytes = l_2.k(publicKey, 0, publicKey.length);
                                    deviceInfoBuilder.c();
                                    DeviceInfo2.setAccountId((DeviceInfo2) deviceInfoBuilder.K, accountIdBytes);
                                    if (localDevice.accountSecondValid) {
                                        byte[] secretKey = localDevice.getSecretKey();
                                        k_2 familyIdBytes = l_2.k(secretKey, 0, secretKey.length);
                                        deviceInfoBuilder.c();
                                        DeviceInfo2.setFamilyId((DeviceInfo2) deviceInfoBuilder.K, familyIdBytes);
                                    }
                                    // The same data bytes go to one of two fields: the resolvable
                                    // address on the SEM platform, and the extended RPA field
                                    // elsewhere.
                                    if (SemPlatform.available) {
                                        byte[] address = discoveryPayload.getDataBytes();
                                        k_2 addressBytes = l_2.k(address, 0, address.length);
                                        deviceInfoBuilder.c();
                                        DeviceInfo2.setResolvableAddress((DeviceInfo2) deviceInfoBuilder.K, addressBytes);
                                    } else {
                                        byte[] address2 = discoveryPayload.getDataBytes();
                                        k_2 addressBytes2 = l_2.k(address2, 0, address2.length);
                                        deviceInfoBuilder.c();
                                        DeviceInfo2.setExtendedRpa((DeviceInfo2) deviceInfoBuilder.K, addressBytes2);
                                    }
                                }
                                C_2 filterBuilder = DiscoveryFilter.newBuilder();
                                filterBuilder.c();
                                // The filter holds only the device info; c() on the built filter
                                // yields the bytes that get published.
                                DiscoveryFilter.setDeviceInfo((DiscoveryFilter) filterBuilder.K, (DeviceInfo2) deviceInfoBuilder.a());
                                byte[] byteArray = ((DiscoveryFilter) filterBuilder.a()).c();
                                AwareSessionBase session = (AwarePublisher) clientHandle;
                                // Publishing runs later, through DispatchTask kind 11 posted to
                                // the session's main handler, not inside this callback.
                                session.awareConfig.postMain(new DispatchTask(11, session, byteArray));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
