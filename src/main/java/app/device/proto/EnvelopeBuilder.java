package app.device.proto;

/**
 * Builder returned by Envelope.newBuilder; Envelope.g creates it over the default instance.
 */
public final class EnvelopeBuilder extends com.google.protobuf.C_2 {
    public EnvelopeBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
