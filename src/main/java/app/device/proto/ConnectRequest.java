/*
 * Holds a connect request as a protocol buffer message with four l_2 fields (P2P address, device
 * id and two encrypted payloads) and two nested messages (connectivity and token). Static setters
 * write straight into a given instance, and bitField0_ records which nested messages have been
 * set. g() switches on the ordinal of its first argument to hand out the schema, a new instance, a
 * builder, the shared default instance or a parser that is created on first use.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class ConnectRequest extends com.google.protobuf.F_2 {
    public static final int CONNECTIVITY_FIELD_NUMBER = 4;
    public static final int DEVICE_ID_FIELD_NUMBER = 3;
    public static final int ENCRYPTED_CUSTOM_DATA_FIELD_NUMBER = 6;
    public static final int ENCRYPTED_SENDING_DATA_FIELD_NUMBER = 7;
    public static final int P2P_ADDRESS_FIELD_NUMBER = 2;
    /**
     * Read without locking by ordinal 6 of g(). The volatile modifier makes a parser published
     * inside the lock visible to other threads.
     */
    private static volatile m0_2 PARSER = null;
    public static final int TOKEN_FIELD_NUMBER = 5;
    /**
     * Built once in the static block. getDefaultInstance and ordinal 5 of g() both return this
     * same object.
     */
    private static final ConnectRequest DEFAULT_INSTANCE;

    // Field names are resolved by name through the schema built in g().
    private int bitField0_;
    /**
     * The presence bits for this field and token_ live in bitField0_: setConnectivity sets bit 1
     * and setToken sets bit 2, and nothing in this class clears either bit.
     */
    private P2pNetworkConfig connectivity_;
    private PropertyToken token_;
    private com.google.protobuf.l_2 p2PAddress_;
    private com.google.protobuf.l_2 deviceId_;
    private com.google.protobuf.l_2 encryptedCustomData_;
    private com.google.protobuf.l_2 encryptedSendingData_;

    static {
        ConnectRequest request = new ConnectRequest();
        DEFAULT_INSTANCE = request;
        com.google.protobuf.F_2.p(ConnectRequest.class, request);
    }

    public ConnectRequest() {
        // All four l_2 fields start as the one shared l_2.K constant, so a freshly built request
        // holds no null in them.
        com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
        this.p2PAddress_ = empty;
        this.deviceId_ = empty;
        this.encryptedCustomData_ = empty;
        this.encryptedSendingData_ = empty;
    }

    public static ConnectRequestBuilder newBuilder() {
        return (ConnectRequestBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setConnectivity(ConnectRequest request, P2pNetworkConfig config) {
        // The getClass() call works as a null check: a null request throws NullPointerException
        // before any field is written.
        request.getClass();
        request.connectivity_ = config;
        request.bitField0_ |= 1;
    }

    public static void setDeviceId(ConnectRequest request, com.google.protobuf.k_2 id) {
        request.getClass();
        // Of all the setters, only setDeviceId also rejects a null value this way.
        id.getClass();
        request.deviceId_ = id;
    }

    public static void setEncryptedCustomData(ConnectRequest request, com.google.protobuf.k_2 data) {
        request.getClass();
        request.encryptedCustomData_ = data;
    }

    public static void setEncryptedSendingData(ConnectRequest request, com.google.protobuf.k_2 data) {
        request.getClass();
        request.encryptedSendingData_ = data;
    }

    public static void setP2PAddress(ConnectRequest request, com.google.protobuf.k_2 address) {
        request.getClass();
        request.p2PAddress_ = address;
    }

    public static void setToken(ConnectRequest request, PropertyToken token) {
        request.getClass();
        request.token_ = token;
        request.bitField0_ |= 2;
    }

    public static ConnectRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final com.google.protobuf.l_2 getEncryptedCustomData() {
        return this.encryptedCustomData_;
    }

    public final com.google.protobuf.l_2 getEncryptedSendingData() {
        return this.encryptedSendingData_;
    }

    public final com.google.protobuf.l_2 getP2PAddress() {
        return this.p2PAddress_;
    }

    public final PropertyToken getToken() {
        PropertyToken token = this.token_;
        // An unset token reads as PropertyToken's default instance rather than null.
        // getConnectivity does the same with P2pNetworkConfig.
        return token == null ? PropertyToken.getDefaultInstance() : token;
    }

    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 arg) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // After bitField0_, the names follow field numbers 2 through 7 in order, so keep
                // the list in step with the *_FIELD_NUMBER constants.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "p2PAddress_", "deviceId_", "connectivity_", "token_", "encryptedCustomData_", "encryptedSendingData_"});
            case 3:
                return new ConnectRequest();
            case 4:
                return new ConnectRequestBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: once PARSER is set, the volatile read skips the lock.
                // The second read inside the lock makes sure only one D_2 is created and
                // published.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ConnectRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                // Any ordinal above 6 is rejected here.
                throw new UnsupportedOperationException();
        }
    }

    public final P2pNetworkConfig getConnectivity() {
        P2pNetworkConfig config = this.connectivity_;
        return config == null ? P2pNetworkConfig.getDefaultInstance() : config;
    }
}
