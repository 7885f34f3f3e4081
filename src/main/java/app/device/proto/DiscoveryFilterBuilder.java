/*
 * Hands the given F_2 instance straight to the C_2 constructor with no added state.
 */
package app.device.proto;

public final class DiscoveryFilterBuilder extends com.google.protobuf.C_2 {
    public DiscoveryFilterBuilder(com.google.protobuf.F_2 defaultInstance) {
        super(defaultInstance);
    }
}
