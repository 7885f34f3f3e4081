/*
 * Message type with two fields: an int version under field number 1 and a keyValue under field
 * number 2. It offers getters, a static clearVersion, a static setKeyValue, newBuilder and
 * parseFrom. A single DEFAULT_INSTANCE, created when the class loads, backs builder creation and
 * parsing. The e method answers requests from the superclass with the default instance, new
 * instances, new builders, field metadata or a shared parser created on first use.
 */
package torrevo;

public final class VersionedKeyValueV2 extends
    com.google.crypto.tink.shaded.protobuf.C_2
    {
  public VersionedKeyValueV2() {
    // keyValue_ starts from the static K field of its type instead of null; version_ starts at the
    // int default 0.
    keyValue_ = com.google.crypto.tink.shaded.protobuf.k_2.K;
  }
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * Writes 0, the same value a new instance starts with.
   */
  public static void clearVersion(VersionedKeyValueV2 instance) {

    instance.version_ = 0;
  }
  public static final int KEY_VALUE_FIELD_NUMBER = 2;
  private com.google.crypto.tink.shaded.protobuf.k_2 keyValue_;
  public static void setKeyValue(VersionedKeyValueV2 instance, com.google.crypto.tink.shaded.protobuf.j_2 value) {
    instance.keyValue_ = value;
  }

  public static VersionedKeyValueV2Builder newBuilder() {
    return (VersionedKeyValueV2Builder) DEFAULT_INSTANCE.d();
  }

  public static VersionedKeyValueV2 parseFrom(com.google.crypto.tink.shaded.protobuf.k_2 data, com.google.crypto.tink.shaded.protobuf.s_2 extensionRegistry) throws com.google.crypto.tink.shaded.protobuf.I_2 {
    return (VersionedKeyValueV2) com.google.crypto.tink.shaded.protobuf.C_2.k(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  // Dispatches on the ordinal of the requested operation.
  @Override
  public final Object e(
      com.google.crypto.tink.shaded.protobuf.B_2 method) {
    switch (method.ordinal()) {
      case 0: {
        return (byte) 1;
      }
      case 1: {
        return null;
      }
      case 2: {
          // The strings refer to the two fields declared in this class by name, so renaming either
          // field means changing it here too.
          Object[] objects = new Object[] {
            "version_",
            "keyValue_",
          };
          String info =
              "";
          return new com.google.crypto.tink.shaded.protobuf.k0_2(DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
        return new VersionedKeyValueV2();
      }
      case 4: {
        return new VersionedKeyValueV2Builder(DEFAULT_INSTANCE);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }
      case 6: {
        // Double-checked locking on the volatile PARSER: the lock is taken only while it is null,
        // and the re-check inside it means concurrent first calls share one parser.
        com.google.crypto.tink.shaded.protobuf.f0_2 parser = PARSER;
        if (parser == null) {
          synchronized (VersionedKeyValueV2.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.crypto.tink.shaded.protobuf.A_2();
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final VersionedKeyValueV2 DEFAULT_INSTANCE;
  static {
    // Runs once at class load; newBuilder, parseFrom and several cases of e depend on
    // DEFAULT_INSTANCE being set by then.
    VersionedKeyValueV2 defaultInstance = new VersionedKeyValueV2();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.crypto.tink.shaded.protobuf.C_2.m(
      VersionedKeyValueV2.class, defaultInstance);
  }

  private static volatile com.google.crypto.tink.shaded.protobuf.f0_2 PARSER;

  public final com.google.crypto.tink.shaded.protobuf.k_2 getKeyValue() {
    return keyValue_;
  }

  public final int getVersion() {
    return version_;
  }

}
