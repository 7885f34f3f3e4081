/*
 * Wraps one message with a sequence number, a source id and at most one of several members. The
 * members share one slot: type_ holds the object, and typeCase_ holds the field number of its
 * member (3 to 6), or 0 when none is set. Each setter for a member overwrites both fields, and
 * getTypeCase translates typeCase_ into a MessageTypeCase. The has and get methods test typeCase_
 * before they cast type_. parseFrom, the default instance and g follow the pattern of the other
 * messages.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class MessageEnvelope extends com.google.protobuf.F_2 {
    public static final int AUTHENTICATION_FIELD_NUMBER = 5;
    public static final int DISCOVERY_RESPONSE_FIELD_NUMBER = 3;
    public static final int HELLO_FIELD_NUMBER = 4;
    private static final MessageEnvelope DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    public static final int RESERVED_FIELD_NUMBER = 6;
    public static final int SEQUENCE_FIELD_NUMBER = 1;
    public static final int SOURCE_ID_FIELD_NUMBER = 2;
    private int sequence_;
    private l_2 sourceId_;
    private Object type_;
    /**
     * Stores the field number of the member that is set, which is why the *_FIELD_NUMBER constants
     * double as its case labels.
     */
    private int typeCase_;

    public static MessageEnvelopeBuilder newBuilder() {
        return (MessageEnvelopeBuilder) DEFAULT_INSTANCE.f();
    }

    static {
        MessageEnvelope defaultInstance = new MessageEnvelope();
        DEFAULT_INSTANCE = defaultInstance;

        F_2.p(MessageEnvelope.class, defaultInstance);
    }

    /**
     * Starts with no member set and sourceId_ at l_2.K, while sequence_ keeps Java's default of 0.
     */
    public MessageEnvelope() {
        this.typeCase_ = 0;
        this.sourceId_ = l_2.K;
    }

    public static MessageEnvelope parseFrom(byte[] data) {
        return (MessageEnvelope) F_2.o(DEFAULT_INSTANCE, data);
    }

    public static MessageEnvelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getSequence() {
        return this.sequence_;
    }

    public final l_2 getSourceId() {
        return this.sourceId_;
    }

    public final MessageTypeCase getTypeCase() {
        // Returns null only when typeCase_ holds a number other than 0 or 3 to 6, and none of the
        // setters here produce such a number.
        switch (this.typeCase_) {
            case 0:
                return MessageTypeCase.TYPE_NOT_SET;
            case 3:
                return MessageTypeCase.DISCOVERY_RESPONSE;
            case 4:
                return MessageTypeCase.HELLO;
            case AUTHENTICATION_FIELD_NUMBER:
                return MessageTypeCase.AUTHENTICATION;
            case RESERVED_FIELD_NUMBER:
                return MessageTypeCase.RESERVED;
            default:
                return null;
        }
    }

    public final boolean hasAuthentication() {
        return this.typeCase_ == AUTHENTICATION_FIELD_NUMBER;
    }

    public final boolean hasDiscoveryResponse() {
        return this.typeCase_ == 3;
    }

    /**
     * Setting one member drops any other. For example, after setDiscoveryResponse and then
     * setAuthentication, typeCase_ is 5, hasDiscoveryResponse is false and getDiscoveryResponse
     * returns IdentifyResponse's default instance.
     */
    public static void setAuthentication(MessageEnvelope object, Payload value) {
        object.getClass();
        object.type_ = value;

        object.typeCase_ = AUTHENTICATION_FIELD_NUMBER;
    }

    public static void setDiscoveryResponse(MessageEnvelope object, IdentifyResponse value) {
        object.getClass();
        object.type_ = value;

        object.typeCase_ = 3;
    }

    public static void setHello(MessageEnvelope object, ProtocolRevision value) {
        object.getClass();
        object.type_ = value;

        object.typeCase_ = 4;
    }

    public static void setSequence(MessageEnvelope object, int value) {
        object.sequence_ = value;
    }

    public static void setSourceId(MessageEnvelope object, k_2 byteString) {
        object.getClass();
        object.sourceId_ = byteString;
    }

    public final Payload getAuthentication() {
        // The typeCase_ check guards the cast; without it, a ProtocolRevision held in type_ would
        // fail with a ClassCastException.
        if (this.typeCase_ == AUTHENTICATION_FIELD_NUMBER) {
            return (Payload) this.type_;
        }

        return Payload.getDefaultInstance();
    }

    public final IdentifyResponse getDiscoveryResponse() {
        if (this.typeCase_ == 3) {
            return (IdentifyResponse) this.type_;
        }

        return IdentifyResponse.getDefaultInstance();
    }

    @Override
    public final Object g(E method, F_2 argument) {
        // Dispatch on the ordinal of the requested runtime operation.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new MessageEnvelope();
            case 4:
                return new MessageEnvelopeBuilder(DEFAULT_INSTANCE);
            case 2:
                // type_ and typeCase_ lead the list, then sequence_ and sourceId_, then the member
                // classes for field numbers 3 to 6. IdentifyResponse, ProtocolRevision and Payload
                // are the types that setDiscoveryResponse, setHello and setAuthentication accept.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"type_", "typeCase_", "sequence_", "sourceId_", IdentifyResponse.class, ProtocolRevision.class, Payload.class, ReservedMessage.class});
            case 6:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (MessageEnvelope.class) {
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
