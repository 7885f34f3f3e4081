/*
 * Builder whose single constructor passes the given default instance to its superclass.
 */
package app.device.proto;

public final class PairingDetailsBuilder extends com.google.protobuf.C_2 {
    public PairingDetailsBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
