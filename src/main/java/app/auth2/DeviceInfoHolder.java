/*
 * Gathers the encrypted fields that a later decrypt step needs from an incoming ServerMessage into
 * one mutable holder: network key, LAN extras, sending data, sender name and device type.
 * fromRequest picks the source by which of three request variants is present.
 * ProtocolHandlerBase.sendPayloadRequest then reads the holder to build its decrypt message, and
 * needsAuth there decides whether that message is authenticated.
 */
package app.auth2;

import app.device.proto.SecureCommand;
import app.device.proto.DeviceCommand;
import app.device.proto.DeviceCommand2;
import app.device.proto.DeviceInfo3;
import app.device.proto.KeyExchangeBuilder;
import app.device.proto.PairingDetails;
import app.device.proto.SecureCommandBuilder;
import app.device.proto.ServerMessage;
import app.mde.device.DeviceType;
import app.netutil.NetworkUtil;

public final class DeviceInfoHolder {

    public com.google.protobuf.l_2 networkKey;

    public com.google.protobuf.l_2 lanExtras;

    public com.google.protobuf.l_2 sendingData;

    public boolean needsAuth;

    public KeyExchangeBuilder protoInfo;

    public app.device.proto.AuthCertificateBuilder protoDevice;

    public SecureCommandBuilder deviceSettings;

    public String deviceName;

    public boolean isSuccess;

    public DeviceType deviceType;

    /**
     * These defaults keep deviceName non-null and the type at UNKNOWN_DEVICE when none of the
     * three variants matches in fromRequest.
     */
    public DeviceInfoHolder() {
        deviceName = "";
        deviceType = DeviceType.UNKNOWN_DEVICE;
    }

    public static DeviceInfoHolder fromRequest(ServerMessage request, boolean needsAuth) {
        DeviceInfoHolder holder = new DeviceInfoHolder();
        holder.isSuccess = true;
        holder.needsAuth = needsAuth;
        // The variants are checked in the order passkey, certificate, identify, and only the first
        // one present fills the fields. If none is present, networkKey and lanExtras stay null
        // while isSuccess is still true.
        if (request.hasWhatPasskey()) {
            DeviceCommand2 deviceCommand = request.getWhatPasskey();
            holder.networkKey = deviceCommand.getEncryptedNetworkKey();
            holder.lanExtras = deviceCommand.getEncryptedLanExtras();
            holder.deviceName = NetworkUtil.protoToString(deviceCommand.getDeviceId());
        } else if (request.hasWhatCertificate()) {
            SecureCommand certificate = request.getWhatCertificate();
            holder.networkKey = certificate.getEncryptedNetworkKey();
            holder.lanExtras = certificate.getEncryptedLanExtras();
            holder.deviceName = NetworkUtil.protoToString(certificate.getDeviceId());
        } else if (request.hasWhatIdentify()) {
            DeviceInfo3 info3 = request.getWhatIdentify();
            PairingDetails device = info3.getSharedKeyDevice();
            holder.networkKey = device.getEncryptedNetworkKey();
            holder.lanExtras = device.getEncryptedLanExtras();
            holder.deviceName = NetworkUtil.protoToString(info3.getDeviceId());
            DeviceType deviceType = DeviceType.fromValue(device.getDeviceCategory());
            // A category that maps to UNKNOWN_DEVICE falls back to MY_DEVICE, so an identify
            // request never leaves the holder unknown. The passkey and certificate branches keep
            // the constructor's UNKNOWN_DEVICE.
            holder.deviceType = deviceType == DeviceType.UNKNOWN_DEVICE ? DeviceType.MY_DEVICE : deviceType;
        }
        // sendingData is read from the request data whichever branch ran, including when none did.
        holder.sendingData = request.getRequestData().getEncryptedSendingData();
        return holder;
    }
}
