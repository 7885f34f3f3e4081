/*
 * Passes the given F_2 instance unchanged to the C_2 constructor and adds nothing else.
 */
package app.device.proto;

public final class DeviceInfoBuilder3 extends com.google.protobuf.C_2 {
    public DeviceInfoBuilder3(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
