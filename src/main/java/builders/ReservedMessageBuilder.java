/*
 * Starts a builder from the given default instance, adding no behavior.
 */
package builders;

public final class ReservedMessageBuilder extends com.google.protobuf.C_2 {
    public ReservedMessageBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
