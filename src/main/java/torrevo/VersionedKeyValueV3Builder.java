/*
 * Builder for VersionedKeyValueV3, created in its e method around DEFAULT_INSTANCE.
 */
package torrevo;

public final class VersionedKeyValueV3Builder
    extends com.google.crypto.tink.shaded.protobuf.z_2 {
  public VersionedKeyValueV3Builder(com.google.crypto.tink.shaded.protobuf.C_2 defaultInstance) {
    super(defaultInstance);
  }

}
