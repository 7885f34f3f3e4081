/*
 * Builder that g creates for DeviceCommand, passing the message to C_2.
 */
package app.device.proto;

public final class DeviceCommandBuilder extends com.google.protobuf.C_2 {
    public DeviceCommandBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
