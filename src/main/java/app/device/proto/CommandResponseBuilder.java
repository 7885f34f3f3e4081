/*
 * Builder type that CommandResponse.newBuilder casts to and that g creates for ordinal 4.
 */
package app.device.proto;

public final class CommandResponseBuilder extends com.google.protobuf.C_2 {
    public CommandResponseBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
