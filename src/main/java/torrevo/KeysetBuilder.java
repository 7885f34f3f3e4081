/*
 * A z_2 subclass built from Keyset's default instance, so Keyset.newBuilder's cast succeeds.
 */
package torrevo;

public final class KeysetBuilder extends com.google.crypto.tink.shaded.protobuf.z_2 {
    public KeysetBuilder(com.google.crypto.tink.shaded.protobuf.C_2 defaultInstance) {
        super(defaultInstance);
    }
}
