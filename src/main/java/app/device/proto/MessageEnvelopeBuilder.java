/*
 * Passes the given F_2 instance directly to the C_2 constructor and holds nothing more.
 */
package app.device.proto;

public final class MessageEnvelopeBuilder extends com.google.protobuf.C_2 {
    public MessageEnvelopeBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
