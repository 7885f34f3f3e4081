/*
 * Builder that g creates for PropertyToken, passing the message to C_2.
 */
package app.device.proto;

public final class PropertyTokenBuilder extends com.google.protobuf.C_2 {
    public PropertyTokenBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
