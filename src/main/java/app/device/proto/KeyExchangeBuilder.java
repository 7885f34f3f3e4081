package app.device.proto;

/**
 * Builder returned by KeyExchange.newBuilder; KeyExchange.g creates it over the default instance.
 */
public final class KeyExchangeBuilder extends com.google.protobuf.C_2 {
    public KeyExchangeBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
