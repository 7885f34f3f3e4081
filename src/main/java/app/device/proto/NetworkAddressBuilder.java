/*
 * Builder that g creates for NetworkAddress, passing the message to C_2.
 */
package app.device.proto;

public final class NetworkAddressBuilder extends com.google.protobuf.C_2 {
    public NetworkAddressBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
