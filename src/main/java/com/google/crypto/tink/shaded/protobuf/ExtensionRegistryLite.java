package com.google.crypto.tink.shaded.protobuf;

/** The extensions known to a parse. The messages here have none, so the registry stays empty. */
public class ExtensionRegistryLite {
    private static final ExtensionRegistryLite EMPTY = new ExtensionRegistryLite();

    /** The empty registry. */
    public static ExtensionRegistryLite a() {
        return EMPTY;
    }
}
