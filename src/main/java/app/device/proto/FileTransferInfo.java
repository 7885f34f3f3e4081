/*
 * Describes a file transfer with two string fields, a private number and the transfer protocol,
 * plus two byte fields for features and auth contents. Values go in through static setters that
 * take the target message first, and come out through final getters. parseFrom decodes bytes
 * starting from the shared default instance registered at class load. newBuilder derives a
 * FileTransferInfoBuilder from that instance via f. g answers the library's instance, builder,
 * layout and parser requests.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class FileTransferInfo extends com.google.protobuf.F_2 {
    public static final int AUTH_CONTENTS_FIELD_NUMBER = 4;
    private static final FileTransferInfo DEFAULT_INSTANCE;
    public static final int FEATURES_FIELD_NUMBER = 3;
    public static final int FILE_TRANSFER_PROTOCOL_FIELD_NUMBER = 2;
    private static volatile m0_2 PARSER = null;
    public static final int PRIVATE_NUMBER_FIELD_NUMBER = 1;
    private com.google.protobuf.l_2 authContents_;
    private com.google.protobuf.l_2 features_;
    /**
     * The two string fields start non-null, and the constructor sets both byte fields, so every
     * getter on a fresh instance returns a non-null value.
     */
    private String privateNumber_ = "";
    private String fileTransferProtocol_ = "";

    static {
        FileTransferInfo fileTransferInfo = new FileTransferInfo();
        DEFAULT_INSTANCE = fileTransferInfo;
        com.google.protobuf.F_2.p(FileTransferInfo.class, fileTransferInfo);
    }

    public FileTransferInfo() {
        // Features and auth contents both start as the same l_2.K value.
        com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
        this.features_ = empty;
        this.authContents_ = empty;
    }

    public static FileTransferInfoBuilder newBuilder() {
        return (FileTransferInfoBuilder) DEFAULT_INSTANCE.f();
    }

    public static FileTransferInfo parseFrom(byte[] bytes) {
        return (FileTransferInfo) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }

    /**
     * Like the other setters here, this stores the reference as passed and records no presence
     * bit.
     */
    public static void setAuthContents(FileTransferInfo thisObj, com.google.protobuf.k_2 value) {
        thisObj.authContents_ = value;
    }

    public static void setFeatures(FileTransferInfo thisObj, com.google.protobuf.k_2 value) {
        thisObj.features_ = value;
    }

    public static void setFileTransferProtocol(FileTransferInfo thisObj, String value) {
        thisObj.fileTransferProtocol_ = value;
    }

    public static void setPrivateNumber(FileTransferInfo thisObj, String value) {
        thisObj.privateNumber_ = value;
    }

    public final com.google.protobuf.l_2 getAuthContents() {
        return this.authContents_;
    }

    public final com.google.protobuf.l_2 getFeatures() {
        return this.features_;
    }

    public final String getFileTransferProtocol() {
        return this.fileTransferProtocol_;
    }

    public final String getPrivateNumber() {
        return this.privateNumber_;
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        switch (method.ordinal()) {
            case 3:
                return new FileTransferInfo();
            case 4:
                return new FileTransferInfoBuilder(DEFAULT_INSTANCE);
            case 2:
                // Names follow field numbers: privateNumber_ 1, fileTransferProtocol_ 2, features_
                // 3, authContents_ 4, matching the constants above.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"privateNumber_", "fileTransferProtocol_", "features_", "authContents_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Unlocked read first; only a null result takes the class lock and checks again,
                // so a single D_2 is stored even under concurrent first calls.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (FileTransferInfo.class) {
                        createdParser = PARSER;
                        if (createdParser == null) {
                            createdParser = new com.google.protobuf.D_2();
                            PARSER = createdParser;
                        }
                    }
                    // Returns the parser found under the lock, possibly the one another thread
                    // stored first.
                    return createdParser;
                }
                return parser;
            case 0:
                return (byte) 1;
            case 1:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
