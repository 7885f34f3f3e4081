/*
 * Carries one Wi-Fi Aware follow-up: a command number, a sequence, source and target addresses,
 * and one body chosen by typeCase_ (5 accept, 6 connect, 7 bye, 0 none). Senders fill a message
 * through the static setters, which write fields directly. Receivers get a message from parseFrom
 * and read it through the getters. The getters map stored numbers back to CommandType and
 * MessageType, and return a default body rather than null.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** The plain follow-up message of a Wi-Fi Aware session: a command, its addresses and one body. */
public final class Envelope extends com.google.protobuf.F_2 {
    public static final int COMMAND_TYPE_FIELD_NUMBER = 1;
    public static final int SEQUENCE_FIELD_NUMBER = 2;
    public static final int SOURCE_ADDRESS_FIELD_NUMBER = 3;
    public static final int TARGET_ADDRESS_FIELD_NUMBER = 4;
    public static final int ACCEPT_FIELD_NUMBER = 5;
    public static final int CONNECT_FIELD_NUMBER = 6;
    public static final int BYE_FIELD_NUMBER = 7;
    private static final Envelope DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    /**
     * Kept as the raw number so that a parsed value outside the known commands is preserved;
     * getCommandType maps it on read.
     */
    private int commandType_;
    private int sequence_;
    private String sourceAddress_;
    private String targetAddress_;
    private Object type_;
    private int typeCase_;

    static {
        Envelope defaultInstance = new Envelope();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(Envelope.class, defaultInstance);
    }

    /**
     * A fresh message has empty addresses and no body, so getType gives TYPE_NOT_SET until a body
     * setter runs.
     */
    public Envelope() {
        this.typeCase_ = 0;
        this.sourceAddress_ = "";
        this.targetAddress_ = "";
    }

    public static EnvelopeBuilder newBuilder() {
        return (EnvelopeBuilder) DEFAULT_INSTANCE.f();
    }

    public static Envelope parseFrom(byte[] data) {
        return (Envelope) F_2.o(DEFAULT_INSTANCE, data);
    }

    public static Envelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final CommandType getCommandType() {
        // A stored number outside 0 to 3, such as 7, gives UNRECOGNIZED instead of null.
        CommandType type = CommandType.forNumber(this.commandType_);
        return type == null ? CommandType.UNRECOGNIZED : type;
    }

    public final int getSequence() {
        return this.sequence_;
    }

    public final String getSourceAddress() {
        return this.sourceAddress_;
    }

    public final String getTargetAddress() {
        return this.targetAddress_;
    }

    public final MessageType getType() {
        // Case labels are the body field numbers, so typeCase_ 6 gives CONNECT; any value other
        // than 0, 5, 6 or 7 gives null.
        switch (this.typeCase_) {
            case 0:
                return MessageType.TYPE_NOT_SET;
            case ACCEPT_FIELD_NUMBER:
                return MessageType.ACCEPT;
            case CONNECT_FIELD_NUMBER:
                return MessageType.CONNECT;
            case BYE_FIELD_NUMBER:
                return MessageType.BYE;
            default:
                return null;
        }
    }

    public final CommandInfo getAccept() {
        // Returns the default CommandInfo when the body is a connect, a bye or none, so callers
        // check getType first.
        return this.typeCase_ == ACCEPT_FIELD_NUMBER ? (CommandInfo) this.type_ : CommandInfo.getDefaultInstance();
    }

    public static void setCommandType(Envelope object, CommandType value) {
        // a() throws IllegalArgumentException for UNRECOGNIZED, so only the four numbered commands
        // can be stored; ACCEPT, for example, stores 2.
        object.commandType_ = value.a();
    }

    public static void setSequence(Envelope object, int value) {
        object.sequence_ = value;
    }

    public static void setSourceAddress(Envelope object, String value) {
        // Calling getClass on null throws NullPointerException, so a null address is rejected
        // before the field changes.
        value.getClass();
        object.sourceAddress_ = value;
    }

    public static void setTargetAddress(Envelope object, String value) {
        value.getClass();
        object.targetAddress_ = value;
    }

    public static void setAccept(Envelope object, CommandInfo value) {
        value.getClass();
        // type_ and typeCase_ are one slot, so each body setter replaces the previous body. For
        // example, setBye after setAccept leaves typeCase_ at 7, and getAccept then returns the
        // default.
        object.type_ = value;
        object.typeCase_ = ACCEPT_FIELD_NUMBER;
    }

    public static void setConnect(Envelope object, ConnectInfo value) {
        value.getClass();
        object.type_ = value;
        object.typeCase_ = CONNECT_FIELD_NUMBER;
    }

    public static void setBye(Envelope object, ByeInfo value) {
        value.getClass();
        object.type_ = value;
        object.typeCase_ = BYE_FIELD_NUMBER;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new Envelope();
            case 4:
                return new EnvelopeBuilder(DEFAULT_INSTANCE);
            case 2:
                // Names the body pair first, then the four plain fields in field-number order,
                // then the body classes for fields 5, 6 and 7.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"type_", "typeCase_", "commandType_", "sequence_", "sourceAddress_", "targetAddress_", CommandInfo.class, ConnectInfo.class, ByeInfo.class});
            case 6:
                m0_2 parser = PARSER;
                if (parser == null) {
                    // The second read inside the lock stops two threads that both saw null from
                    // each creating a parser.
                    synchronized (Envelope.class) {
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
        // Ordinals above 6 end here with an exception.
        throw new UnsupportedOperationException();
    }
}
