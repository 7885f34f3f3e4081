/*
 * Forwards the given F_2 instance unchanged to the C_2 constructor.
 */
package app.device.proto;

public final class ErrorMessageBuilder extends com.google.protobuf.C_2 {
    public ErrorMessageBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
