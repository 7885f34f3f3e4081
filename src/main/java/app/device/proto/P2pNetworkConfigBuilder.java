package app.device.proto;

/**
 * Builder type that wraps whatever default instance its constructor receives.
 */
public final class P2pNetworkConfigBuilder extends com.google.protobuf.C_2 {
    public P2pNetworkConfigBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
