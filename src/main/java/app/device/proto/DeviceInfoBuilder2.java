/*
 * Builder type that passes its default instance unchanged to C_2's constructor.
 */
package app.device.proto;

public final class DeviceInfoBuilder2 extends com.google.protobuf.C_2 {
  public DeviceInfoBuilder2(com.google.protobuf.F_2 defaultInstance) {
    super(defaultInstance);
  }
}
