/*
 * Callbacks for UsdDiscoveryResponder, selected by kind, that take a discovered Aware peer to an
 * identify response sent back to it. As a consumer, kind 0 records the peer's maximum message
 * length in the owner's map, and any other kind flushes the owner's response round. As a function,
 * kind 1 turns a peer into a DeviceIdentity task: it reuses a valid known device or fetches one
 * built from the peer's device info. Any other kind assembles this device's info into an identify
 * response and sends it to that device by name.
 */
package app.continuity.discovery;

import app.wifi.aware.AwareSessionBase;
import com.google.protobuf.C_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;
import config.ResponseType;
import app.mde.device.AwarePeer;
import app.mde.device.DeviceId;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceRecord;
import app.mde.device.DeviceType;
import app.mde.device.LocalDevice;
import app.mde.device.VisibilityLevel;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.command.DeviceCapabilities;
import platform.PlatformFeatures;
import app.device4.PrivacyMask;
import app.device.proto.DeviceInfo2;
import app.device.proto.IdentifyResponse;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageEnvelopeBuilder;
import app.task.Task;
import app.device2.LocalDeviceRepository;
import app.util.AppLog;
import app.util.StringUtil;

public final class ResponseCallback implements ObjectConsumer, Function2 {

    /**
     * accept treats kind 0 specially and apply treats kind 1 specially. Every other value takes
     * the default branch.
     */
    public final int kind;
    public final UsdDiscoveryResponder owner;

    public ResponseCallback(UsdDiscoveryResponder owner, int primary) {
        this.kind = primary;
        this.owner = owner;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                AwarePeer peer = (AwarePeer) obj;
                // Keyed by peer name, so a later peer with the same name replaces the earlier
                // length.
                this.owner.pendingResponses.put(peer.peerName, peer.deviceInfo.getMaxMessageLength());
                break;
            default:
                this.owner.flushResponses();
                break;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 1: {
                AwarePeer peer = (AwarePeer) obj;
                String deviceName = peer.peerName;
                LocalDeviceRepository localDeviceRepository = (LocalDeviceRepository) this.owner.settings;
                DeviceIdentity existing = localDeviceRepository.findDevice(deviceName);
                // A known device is reused only when isValid holds. Otherwise a fresh record is
                // built and fetched.
                if (existing != null && existing.isValid()) {
                    return Task.of(existing);
                }
                DeviceInfo2 info = peer.deviceInfo;
                l_2 accountId = info.getAccountId();
                // toByteArray gives null for absent or empty fields, so a missing account id
                // selects DeviceId.EMPTY below.
                byte[] accountIdBytes = UsdDiscoveryResponder.toByteArray(accountId);

                byte[] familyIdBytes = UsdDiscoveryResponder.toByteArray(info.getFamilyId());

                byte[] contactIdBytes = UsdDiscoveryResponder.toByteArray(info.getEncodedContactId());

                DeviceId deviceId;
                if (accountIdBytes == null) {
                    deviceId = DeviceId.EMPTY;
                } else {
                    l_2 resolvableAddress = info.getResolvableAddress();
                    String colonHex = "";
                    // Without a resolvable address the id uses an empty string for it, still
                    // paired with the extended RPA bytes, which may be null.
                    if (resolvableAddress != null && !resolvableAddress.isEmpty()) {
                        colonHex = StringUtil.toColonHex(resolvableAddress.v());
                    }
                    deviceId = DeviceId.of(colonHex, UsdDiscoveryResponder.toByteArray(info.getExtendedRpa()));
                }
                int serviceType = info.getServiceType();
                // Bit 2 of the service type sets the ncap flag. For example, 3 gives true and 1
                // gives false.
                boolean ncap = (serviceType & 2) != 0;
                DeviceRecord record = DeviceRecord.create(deviceName, accountIdBytes, familyIdBytes, contactIdBytes, deviceId, info.getPrivacyFlag(), ncap);
                return localDeviceRepository.fetchDevice(record);
            }
            default: {
                DeviceIdentity identity = (DeviceIdentity) obj;
                C_2 deviceInfo = DeviceInfo2.newBuilder();
                UsdDiscoveryResponder responder = this.owner;
                DeviceCapabilities payload = (DeviceCapabilities) responder.sessionId;

                // Reply fields come from the session token's DeviceCapabilities. Network info
                // comes from the owner's DeviceStore and the maximum message length from the Aware
                // session.
                byte rawProperty = payload.getKey(false);
                deviceInfo.c();
                DeviceInfo2.setDeviceProperty((DeviceInfo2) deviceInfo.K, rawProperty);

                short serviceType = payload.buildFlags(false);
                deviceInfo.c();
                DeviceInfo2.setServiceType((DeviceInfo2) deviceInfo.K, serviceType);

                byte serviceFeature = payload.buildCapabilityFlags(0);
                deviceInfo.c();
                DeviceInfo2.setServiceFeature((DeviceInfo2) deviceInfo.K, serviceFeature);

                byte[] deviceNameBytes = payload.getNameBytes(ResponseType.EXTENDED_RESPONSE);
                k_2 deviceNameString = l_2.k(deviceNameBytes, 0, deviceNameBytes.length);
                deviceInfo.c();
                DeviceInfo2.setDeviceName((DeviceInfo2) deviceInfo.K, deviceNameString);

                byte[] networkInfoBytes = responder.clock.getNetworkInfo();
                k_2 networkInfoString = l_2.k(networkInfoBytes, 0, networkInfoBytes.length);
                deviceInfo.c();
                DeviceInfo2.setNetworkInfo((DeviceInfo2) deviceInfo.K, networkInfoString);
                AwareSessionBase sessionBase = (AwareSessionBase) responder.featureStore;
                int maxMessageLength = sessionBase.getMaxServiceInfoLength();
                deviceInfo.c();
                DeviceInfo2.setMaxMessageLength((DeviceInfo2) deviceInfo.K, maxMessageLength);
                LocalDevice localDevice = payload.profile;
                // Account id and address are added only when the local profile's first account is
                // valid. The same data bytes go to the resolvable address field when
                // PlatformFeatures.available is set, and to the extended RPA field otherwise.
                if (localDevice.accountFirstValid) {
                    byte[] identityBytes = localDevice.getIdentityBytes();
                    k_2 identityString = l_2.k(identityBytes, 0, identityBytes.length);
                    deviceInfo.c();
                    DeviceInfo2.setAccountId((DeviceInfo2) deviceInfo.K, identityString);
                    if (PlatformFeatures.available) {
                        byte[] setter = payload.getDataBytes();
                        k_2 addressString = l_2.k(setter, 0, setter.length);
                        deviceInfo.c();
                        DeviceInfo2.setResolvableAddress((DeviceInfo2) deviceInfo.K, addressString);
                    } else {
                        byte[] setter = payload.getDataBytes();
                        k_2 addressString = l_2.k(setter, 0, setter.length);
                        deviceInfo.c();
                        DeviceInfo2.setExtendedRpa((DeviceInfo2) deviceInfo.K, addressString);
                    }
                }
                String deviceName = identity.record.name;
                VisibilityLevel visibility = responder.owner.getVisibilityType();
                // identifyResult starts from the record's retries and sets bit 16 for a contact
                // device and bit 32 for a trusted one. For example, retries 2, a contact device
                // and trusted gives 2|16|32 = 50.
                int ordinal = identity.record.retries;
                if (identity.type == DeviceType.CONTACT_DEVICE) {
                    ordinal |= 16;
                }
                if (identity.record.trusted) {
                    ordinal |= 32;
                }
                AppLog.info("AwareResponder", "sendUsdDiscoveryResponse", PrivacyMask.maskDeviceId(deviceName) + ", identifyResult=" + ordinal);
                MessageEnvelopeBuilder envelopeBuilder = MessageEnvelope.newBuilder();
                C_2 responseBuilder = IdentifyResponse.newBuilder();
                DeviceInfo2 builtDeviceInfo = (DeviceInfo2) deviceInfo.a();
                responseBuilder.c();
                IdentifyResponse.setDeviceInfo((IdentifyResponse) responseBuilder.K, builtDeviceInfo);
                responseBuilder.c();
                IdentifyResponse.setIdentifyResult((IdentifyResponse) responseBuilder.K, ordinal);
                // Taken from the repository's current level, which a first call can load.
                boolean isContactsOnly = visibility == VisibilityLevel.CONTACTS_ONLY;
                responseBuilder.c();
                IdentifyResponse.setIsContactOnly((IdentifyResponse) responseBuilder.K, isContactsOnly);
                byte sak = payload.capabilityMask;
                responseBuilder.c();
                IdentifyResponse.setSakSupport((IdentifyResponse) responseBuilder.K, sak);
                byte media2 = payload.loadSequenceId();
                responseBuilder.c();
                IdentifyResponse.setMedia((IdentifyResponse) responseBuilder.K, media2);
                IdentifyResponse identifyResponse = (IdentifyResponse) responseBuilder.a();
                envelopeBuilder.c();
                MessageEnvelope.setDiscoveryResponse((MessageEnvelope) envelopeBuilder.K, identifyResponse);
                AwareSessionBase session = (AwareSessionBase) responder.featureStore;
                // The result of sendMessage becomes the function's result.
                return session.sendMessage(deviceName, envelopeBuilder);
            }
        }
    }
}
