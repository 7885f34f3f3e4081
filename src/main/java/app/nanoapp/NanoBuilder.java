package app.nanoapp;

/** Builder of the nano app messages; setType/build serve the stop command. */
public final class NanoBuilder extends com.google.protobuf.C_2 {
    public NanoBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }

    public final NanoBuilder setType(ServiceType type) {
        c();
        NanoCommand.setServiceType((NanoCommand) K, type);
        return this;
    }

    public final NanoCommand build() {
        return (NanoCommand) a();
    }
}
