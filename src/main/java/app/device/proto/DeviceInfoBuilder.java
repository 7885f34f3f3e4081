/*
 * Builder type that DeviceInfo.newBuilder casts to and that g creates for ordinal 4.
 */
package app.device.proto;

public final class DeviceInfoBuilder extends com.google.protobuf.C_2 {
    public DeviceInfoBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
