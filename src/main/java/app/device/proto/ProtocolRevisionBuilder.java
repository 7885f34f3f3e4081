/*
 * Gives the F_2 instance it receives unchanged to the C_2 constructor.
 */
package app.device.proto;

public final class ProtocolRevisionBuilder extends com.google.protobuf.C_2 {
    public ProtocolRevisionBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
