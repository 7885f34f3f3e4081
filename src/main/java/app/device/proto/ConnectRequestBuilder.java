/*
 * Wraps a base message for C_2. ConnectRequest creates it around its own default instance.
 */
package app.device.proto;

public final class ConnectRequestBuilder extends com.google.protobuf.C_2 {
    public ConnectRequestBuilder(com.google.protobuf.F_2 base) {
        super(base);
    }
}
