/*
 * A protocol-buffer message for the result of a command: a request id, a success flag, an error
 * message, response data, a property value and one slot that holds one of two alternatives. The
 * static setters write straight into a given instance. The getters never return null for message
 * fields; they fall back to each type's default instance. The g method answers requests keyed by
 * the ordinal of e, including a parser that is created lazily and shared across threads.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class CommandResponse extends com.google.protobuf.F_2 {
    public static final int EXCEPTION_FIELD_NUMBER = 5;
    public static final int IS_SUCCESSFUL_FIELD_NUMBER = 4;
    private static volatile m0_2 PARSER;
    public static final int PROPERTY_FIELD_NUMBER = 3;
    public static final int REQUEST_ID_FIELD_NUMBER = 2;
    public static final int RESPONSE_DATA_FIELD_NUMBER = 6;
    /**
     * Field numbers 10 and 12 belong to the two alternatives that share the what_ slot.
     */
    public static final int WHAT_CERTIFICATE_FIELD_NUMBER = 12;
    public static final int WHAT_IDENTIFY_FIELD_NUMBER = 10;
    private static final CommandResponse DEFAULT_INSTANCE = new CommandResponse();
    /**
     * Presence bits for message fields. Value 1 marks exception_ as set and value 2 marks
     * responseData_; setting both gives 3.
     */
    private int bitField0_;
    private ErrorMessage exception_;
    private boolean isSuccessful_;
    private int requestId_;
    private DeviceInfo responseData_;
    /**
     * what_ holds either a SecureCommand or a DeviceInfo3, and whatCase_ records which one: 12,
     * 10, or 0 when neither has been set.
     */
    private Object what_;
    private int whatCase_ = 0;
    private com.google.protobuf.Z_2 property_ = com.google.protobuf.Z_2.K;

    static {
        com.google.protobuf.F_2.p(CommandResponse.class, DEFAULT_INSTANCE);
    }

    public static CommandResponseBuilder newBuilder() {
        return (CommandResponseBuilder) DEFAULT_INSTANCE.f();
    }

    public static CommandResponse parseFrom(com.google.protobuf.l_2 bytes) {
        return (CommandResponse) com.google.protobuf.F_2.n(DEFAULT_INSTANCE, bytes);
    }

    public static CommandResponse parseFrom(byte[] bytes) {
        return (CommandResponse) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }

    public static void setException(CommandResponse commandResponse, ErrorMessage errorMessage) {
        // getClass forces a NullPointerException on a null target before any field is written.
        commandResponse.getClass();
        commandResponse.exception_ = errorMessage;
        // OR-ing in 1 records presence without disturbing bit 2, which belongs to responseData_.
        commandResponse.bitField0_ |= 1;
    }

    /**
     * Primitive fields touch no presence bit, so only the stored value records them.
     */
    public static void setIsSuccessful(CommandResponse commandResponse, boolean isSuccessful) {
        commandResponse.isSuccessful_ = isSuccessful;
    }

    public static void setRequestId(CommandResponse commandResponse, int requestId) {
        commandResponse.requestId_ = requestId;
    }

    public static void setResponseData(CommandResponse commandResponse, DeviceInfo deviceInfo) {
        commandResponse.getClass();
        commandResponse.responseData_ = deviceInfo;
        commandResponse.bitField0_ |= 2;
    }

    public static void setWhatCertificate(CommandResponse commandResponse, SecureCommand secureCommand) {
        commandResponse.getClass();
        // The value and its case are written together so the pair stays consistent. A later
        // setWhatIdentify overwrites this value and sets the case to 10.
        commandResponse.what_ = secureCommand;
        commandResponse.whatCase_ = 12;
    }

    public static void setWhatIdentify(CommandResponse commandResponse, DeviceInfo3 deviceInfo3) {
        commandResponse.getClass();
        commandResponse.what_ = deviceInfo3;
        commandResponse.whatCase_ = 10;
    }

    public static CommandResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final boolean getIsSuccessful() {
        return this.isSuccessful_;
    }

    public final int getRequestId() {
        return this.requestId_;
    }

    public final DeviceInfo getResponseData() {
        DeviceInfo deviceInfo = this.responseData_;
        // An unset (null) field yields DeviceInfo.getDefaultInstance(), so callers never get null.
        return deviceInfo == null ? DeviceInfo.getDefaultInstance() : deviceInfo;
    }

    public final SecureCommand getWhatCertificate() {
        // what_ is read only when the case matches. With case 10 or 0 the default SecureCommand is
        // returned instead of casting a DeviceInfo3, which would throw ClassCastException.
        return this.whatCase_ == 12 ? (SecureCommand) this.what_ : SecureCommand.getDefaultInstance();
    }

    public final DeviceInfo3 getWhatIdentify() {
        return this.whatCase_ == 10 ? (DeviceInfo3) this.what_ : DeviceInfo3.getDefaultInstance();
    }

    @Override
    public final Object g(com.google.protobuf.E e, com.google.protobuf.F_2 arg) {
        // Ordinal 0 gives byte 1, 1 gives null, 2 the r0_2 built from the field-name array, 3 a
        // new instance, 4 a builder over DEFAULT_INSTANCE, 5 the default instance and 6 the shared
        // parser. Any other ordinal throws.
        switch (e.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The array lists the oneof pair first, then the presence bits and the fields.
                // int32Info follows property_, and the two alternative classes come last.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"what_", "whatCase_", "bitField0_", "requestId_", "property_", Int32FieldInfo.int32Info, "isSuccessful_", "exception_", "responseData_", DeviceInfo3.class, SecureCommand.class});
            case 3:
                return new CommandResponse();
            case 4:
                return new CommandResponseBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking. The volatile read skips the lock once a parser exists.
                // The second read inside synchronized ensures that two threads which both saw null
                // store only one parser.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (CommandResponse.class) {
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

    public final ErrorMessage getException() {
        ErrorMessage errorMessage = this.exception_;
        // Falls back to ErrorMessage's default instance when the field is unset.
        return errorMessage == null ? ErrorMessage.getDefaultInstance() : errorMessage;
    }
}
