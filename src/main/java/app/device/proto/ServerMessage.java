/*
 * Holds a protocol buffer message with int and boolean fields, a property map, an optional nested
 * ConnectRequest and a one-of slot that carries at most one of three command messages. Static
 * setters write into a given instance. In the one-of, what_ holds the value and whatCase_ holds
 * the field number of whichever setter ran last, and its getters return the matching default
 * instance when the case differs. parseFrom decodes from an l_2 or a byte array against the
 * default instance, and g() supplies the schema, instances, builder and parser in the same way as
 * ConnectRequest.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

import java.util.Collections;
import java.util.Map;

public final class ServerMessage extends com.google.protobuf.F_2 {
    public static final int IS_SUCCESSFUL_FIELD_NUMBER = 4;
    public static final int META_DATA_FIELD_NUMBER = 1;
    private static volatile m0_2 PARSER = null;
    public static final int PROPERTY_FIELD_NUMBER = 3;
    public static final int REQUEST_DATA_FIELD_NUMBER = 6;
    public static final int REQUEST_ID_FIELD_NUMBER = 2;
    public static final int WHAT_CERTIFICATE_FIELD_NUMBER = 13;
    public static final int WHAT_IDENTIFY_FIELD_NUMBER = 10;
    public static final int WHAT_PASSKEY_FIELD_NUMBER = 12;

    private static final ServerMessage DEFAULT_INSTANCE;

    // Field names are resolved by name through the schema built in g().
    private int bitField0_;
    private boolean isSuccessful_;
    private int metaData_;

    /**
     * The presence of this field is bit 1 of bitField0_, set by setRequestData; this class uses no
     * other bit.
     */
    private ConnectRequest requestData_;

    private int requestId_;
    /**
     * whatCase_ is 0 while nothing is set, and otherwise 10, 12 or 13, matching the field-number
     * constants of the three one-of members.
     */
    private Object what_;
    private int whatCase_ = 0;
    /**
     * Starts as the shared Z_2.K map. mutablePropertyMap may put another map in its place before
     * handing it out.
     */
    private com.google.protobuf.Z_2 property_ = com.google.protobuf.Z_2.K;

    static {
        ServerMessage msg = new ServerMessage();
        DEFAULT_INSTANCE = msg;
        com.google.protobuf.F_2.p(ServerMessage.class, msg);
    }

    public static ServerMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DeviceInfoBuilder3 newBuilder() {
        return (DeviceInfoBuilder3) DEFAULT_INSTANCE.f();
    }

    public static ServerMessage parseFrom(com.google.protobuf.l_2 data) {
        return (ServerMessage) com.google.protobuf.F_2.n(DEFAULT_INSTANCE, data);
    }

    public static ServerMessage parseFrom(byte[] data) {
        return (ServerMessage) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, data);
    }

    /**
     * When J is false, the field is reassigned to map.c() first. The method then returns
     * msg.property_ after that step, not the map it read on entry.
     */
    public static com.google.protobuf.Z_2 mutablePropertyMap(ServerMessage msg) {
        com.google.protobuf.Z_2 map = msg.property_;
        if (!map.J) {
            msg.property_ = map.c();
        }
        return msg.property_;
    }

    /**
     * Takes no value: it can only turn the flag on, and nothing in this class turns it off.
     */
    public static void setIsSuccessful(ServerMessage msg) {
        msg.isSuccessful_ = true;
    }

    public static void setMetaData(ServerMessage msg, int value) {
        msg.metaData_ = value;
    }

    public static void setRequestData(ServerMessage msg, ConnectRequest request) {
        // The getClass() call null-checks msg only. A null request is stored as is, and
        // getRequestData then returns ConnectRequest's default instance.
        msg.getClass();
        msg.requestData_ = request;
        msg.bitField0_ |= 1;
    }

    public static void setRequestId(ServerMessage msg, int value) {
        msg.requestId_ = value;
    }

    /**
     * The three what setters overwrite what_ and whatCase_ together, so each call drops the member
     * set before it. For example, setWhatIdentify followed by setWhatPasskey leaves
     * hasWhatIdentify false, and getWhatIdentify then returns DeviceInfo3's default instance.
     */
    public static void setWhatCertificate(ServerMessage msg, SecureCommand cert) {
        msg.getClass();
        msg.what_ = cert;
        msg.whatCase_ = 13;
    }

    public static void setWhatIdentify(ServerMessage msg, DeviceInfo3 info) {
        msg.getClass();
        msg.what_ = info;
        msg.whatCase_ = 10;
    }

    public static void setWhatPasskey(ServerMessage msg, DeviceCommand2 passkey) {
        msg.getClass();
        msg.what_ = passkey;
        msg.whatCase_ = 12;
    }

    public final int getMetaData() {
        return this.metaData_;
    }

    public final Map getPropertyMap() {
        // Returns a read-only view over the current map object. Later writes into that object show
        // through the view, but a later reassignment of property_ does not.
        return Collections.unmodifiableMap(this.property_);
    }

    public final ConnectRequest getRequestData() {
        ConnectRequest req = this.requestData_;
        return req == null ? ConnectRequest.getDefaultInstance() : req;
    }

    public final int getRequestId() {
        return this.requestId_;
    }

    public final SecureCommand getWhatCertificate() {
        return this.whatCase_ == 13 ? (SecureCommand) this.what_ : SecureCommand.getDefaultInstance();
    }

    public final DeviceInfo3 getWhatIdentify() {
        return this.whatCase_ == 10 ? (DeviceInfo3) this.what_ : DeviceInfo3.getDefaultInstance();
    }

    public final DeviceCommand2 getWhatPasskey() {
        return this.whatCase_ == 12 ? (DeviceCommand2) this.what_ : DeviceCommand2.getDefaultInstance();
    }

    public final boolean hasWhatCertificate() {
        return this.whatCase_ == 13;
    }

    public final boolean hasWhatIdentify() {
        return this.whatCase_ == 10;
    }

    public final boolean hasWhatPasskey() {
        return this.whatCase_ == 12;
    }

    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 arg) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The one-of pair comes first, then bitField0_, then fields 1, 2 and 3 (with
                // INT32_PAIR right after property_), then 4 and 6, and last the one-of classes in
                // field order 10, 12, 13. Keep this order in step with the field constants.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"what_", "whatCase_", "bitField0_", "metaData_", "requestId_", "property_", ProtoTypes.INT32_PAIR, "isSuccessful_", "requestData_", DeviceInfo3.class, DeviceCommand2.class, SecureCommand.class});
            case 3:
                return new ServerMessage();
            case 4:
                // The builder type is DeviceInfoBuilder3, which matches the cast in newBuilder.
                return new DeviceInfoBuilder3(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Same double-checked lazy creation as in ConnectRequest, but this one locks on
                // ServerMessage.class.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ServerMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
