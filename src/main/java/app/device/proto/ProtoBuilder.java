/*
 * Builder type whose constructor only passes the given message to C_2.
 */
package app.device.proto;

public final class ProtoBuilder extends com.google.protobuf.C_2 {
    public ProtoBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
