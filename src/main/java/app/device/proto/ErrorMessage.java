/*
 * Carries an error as an int code and a text message. The code is kept as a raw int: setErrorCode
 * stores ErrorCode.a() of the given constant, and getErrorCode converts it back through forNumber.
 * Any number outside 0 to 16 is reported as UNRECOGNIZED. The default instance, the builder and
 * the D_2 handling in g match the other messages here.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class ErrorMessage extends com.google.protobuf.F_2 {
    public static final int ERROR_CODE_FIELD_NUMBER = 2;
    public static final int ERROR_MESSAGE_FIELD_NUMBER = 3;
    private static final ErrorMessage DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    /**
     * Holds the raw number; getErrorCode is where it becomes an ErrorCode.
     */
    private int errorCode_;
    private String errorMessage_;

    public static ErrorMessageBuilder newBuilder() {
        return (ErrorMessageBuilder) DEFAULT_INSTANCE.f();
    }

    static {
        ErrorMessage defaultInstance = new ErrorMessage();

        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(ErrorMessage.class, defaultInstance);
    }

    public ErrorMessage() {
        this.errorMessage_ = "";
    }

    public static ErrorMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final ErrorCode getErrorCode() {
        ErrorCode code = ErrorCode.forNumber(this.errorCode_);

        // For example, errorCode_ 42 makes forNumber return null, so UNRECOGNIZED is returned
        // instead of null.
        return code == null ? ErrorCode.UNRECOGNIZED : code;
    }

    public static void setErrorCode(ErrorMessage object, ErrorCode value) {
        object.getClass();
        // value.a() runs before the write, so UNRECOGNIZED throws IllegalArgumentException and a
        // null value throws NullPointerException. In both cases errorCode_ is left unchanged.
        object.errorCode_ = value.a();
    }

    public static void setErrorMessage(ErrorMessage object, String value) {
        object.getClass();
        object.errorMessage_ = value;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        // Dispatch on the ordinal of the requested runtime operation.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new ErrorMessage();
            case 4:
                return new ErrorMessageBuilder(DEFAULT_INSTANCE);
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"errorCode_", "errorMessage_"});
            case 6:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ErrorMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
        }
        throw new UnsupportedOperationException();
    }
}
