package app.device.proto;

/**
 * Builder type that wraps the default instance its constructor receives.
 */
public final class ConnectInfoBuilder extends com.google.protobuf.C_2 {
    public ConnectInfoBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
