package com.google.crypto.tink.shaded.protobuf;

/** ExtensionRegistryLite under its generated-code name. */
public class s_2 extends ExtensionRegistryLite {
    private static final s_2 EMPTY = new s_2();

    /** The empty registry. */
    public static s_2 a() {
        return EMPTY;
    }
}
