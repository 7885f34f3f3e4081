/*
 * Holds a peer-to-peer network configuration. Int fields hold frequency, role, persistence and LAN
 * handover, and byte fields hold network info and encrypted extras. Static setters take the target
 * message first: frequency and role accept any int, while setLanHandover only ever stores 1.
 * getDefaultInstance and newBuilder expose or derive from the shared instance built at class load.
 * g supplies new instances, builders, the field layout and a lazily created parser.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class P2pNetworkConfig extends com.google.protobuf.F_2 {
    public static final int ENCRYPTED_P2P_EXTRAS_FIELD_NUMBER = 4;
    private static final P2pNetworkConfig DEFAULT_INSTANCE;
    public static final int LAN_HANDOVER_FIELD_NUMBER = 6;
    private static volatile m0_2 PARSER = null;
    public static final int NETWORK_INFO_FIELD_NUMBER = 3;
    public static final int P2P_FREQUENCY_FIELD_NUMBER = 1;
    public static final int P2P_PERSISTENCE_FIELD_NUMBER = 5;
    public static final int P2P_ROLE_FIELD_NUMBER = 2;
    private com.google.protobuf.l_2 encryptedP2PExtras_;
    private int lanHandover_;
    private com.google.protobuf.l_2 networkInfo_;
    private int p2PFrequency_;
    private int p2PPersistence_;
    private int p2PRole_;

    static {
        P2pNetworkConfig p2pNetworkConfig = new P2pNetworkConfig();
        DEFAULT_INSTANCE = p2pNetworkConfig;
        com.google.protobuf.F_2.p(P2pNetworkConfig.class, p2pNetworkConfig);
    }

    public P2pNetworkConfig() {
        // Network info and encrypted extras both start as l_2.K, so their getters on a fresh or
        // default instance return that rather than null.
        com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
        this.networkInfo_ = empty;
        this.encryptedP2PExtras_ = empty;
    }

    /**
     * Returns the shared instance itself; setter calls on it change what every later newBuilder or
     * g call starts from.
     */
    public static P2pNetworkConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static P2pNetworkConfigBuilder newBuilder() {
        return (P2pNetworkConfigBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setEncryptedP2PExtras(P2pNetworkConfig thisObj, com.google.protobuf.k_2 value) {
        thisObj.encryptedP2PExtras_ = value;
    }

    /**
     * Takes no value: calling it always sets lanHandover_ to 1, whatever it held before.
     */
    public static void setLanHandover(P2pNetworkConfig thisObj) {
        thisObj.lanHandover_ = 1;
    }

    public static void setNetworkInfo(P2pNetworkConfig thisObj, com.google.protobuf.k_2 value) {
        thisObj.networkInfo_ = value;
    }

    /**
     * Frequency and role are stored as passed; any int, including zero or a negative, is kept
     * unchanged.
     */
    public static void setP2pFrequency(P2pNetworkConfig thisObj, int value) {
        thisObj.p2PFrequency_ = value;
    }

    public static void setP2pRole(P2pNetworkConfig thisObj, int value) {
        thisObj.p2PRole_ = value;
    }

    public final com.google.protobuf.l_2 getEncryptedP2PExtras() {
        return this.encryptedP2PExtras_;
    }

    public final int getLanHandover() {
        return this.lanHandover_;
    }

    public final com.google.protobuf.l_2 getNetworkInfo() {
        return this.networkInfo_;
    }

    public final int getP2pFrequency() {
        return this.p2PFrequency_;
    }

    public final int getP2pRole() {
        return this.p2PRole_;
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        switch (method.ordinal()) {
            case 3:
                return new P2pNetworkConfig();
            case 4:
                return new P2pNetworkConfigBuilder(DEFAULT_INSTANCE);
            case 2:
                // Names run by field number, p2PFrequency_ for 1 first and lanHandover_ for 6
                // last. The list has no bitField0_ entry.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"p2PFrequency_", "p2PRole_", "networkInfo_", "", "p2PPersistence_", "lanHandover_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile PARSER is read without a lock, and checked again under the class
                // lock only when null, so one D_2 is created and shared.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (P2pNetworkConfig.class) {
                        createdParser = PARSER;
                        if (createdParser == null) {
                            createdParser = new com.google.protobuf.D_2();
                            PARSER = createdParser;
                        }
                    }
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
