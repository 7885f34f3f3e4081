/*
 * Builder that g creates for DiscoveryInfo, passing the message to C_2.
 */
package app.device.proto;

public final class DiscoveryInfoBuilder extends com.google.protobuf.C_2 {
    public DiscoveryInfoBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
