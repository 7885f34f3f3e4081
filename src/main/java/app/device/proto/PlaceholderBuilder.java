/*
 * Builder subclass that only passes its message to the C_2 constructor.
 */
package app.device.proto;

public final class PlaceholderBuilder extends com.google.protobuf.C_2 {
    public PlaceholderBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
