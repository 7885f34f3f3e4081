package app.tlv;

/**
 * The LTV attributes of the extended advertisement response and of the auth request and response
 * bodies. Parsers switch on ordinals, so the declaration order is fixed. Each attribute is written
 * as one length byte (tag plus value), its tag byte and the value (advfields.TlvReader reads it).
 */
public enum AuthAttribute {
    UNKNOWN(0),
    ADV_ACCOUNT_ID(1),
    ADV_EXTENDED_RPA(2),
    ADV_PSM(3),
    ADV_RESERVED(4),
    ADV_MAX_ADV_LENGTH(5),
    ADV_DEVICE_SUB_TYPE(6),
    ADV_DEVICE_NAME(17),
    ADV_IDENTITY_RESPONSE(18),
    AUTH_NETWORK_INFO(1),
    AUTH_P2P_ROLE(2),
    AUTH_P2P_FREQUENCY(3),
    AUTH_P2P_CONNECTED_IP_ADDRESS(4),
    AUTH_REQ_DEVICE_NAME(17),
    AUTH_REQ_CMD_DATA_1(18),
    AUTH_REQ_CMD_DATA_2(19),
    AUTH_REQ_CMD_DATA_3(20),
    AUTH_REQ_CMD_DATA_4(21),
    AUTH_REQ_SENDER_FSA_PROTOCOL(22),
    AUTH_REQ_VERIFICATION_ID(23),
    AUTH_RESP_TOKEN_DURATION(5),
    AUTH_RESP_TOKEN(17),
    AUTH_RESP_PRIVATE_NUMBER(18),
    AUTH_RESP_RECEIVER_FSA_PROTOCOL(19),
    AUTH_RESP_APP_FEATURE(20);

    /** The tag byte on the wire. */
    public final int tag;

    AuthAttribute(int tag) {
        this.tag = tag;
    }

    /** Writes the attribute at offset and returns the offset after it. */
    public final int writeBytes(int offset, byte[] buffer, byte[] value) {
        buffer[offset] = (byte) (value.length + 1);
        buffer[offset + 1] = (byte) tag;
        System.arraycopy(value, 0, buffer, offset + 2, value.length);
        return offset + 2 + value.length;
    }

    /** Writes the attribute with a 4-byte big-endian value and returns the offset after it. */
    public final int writeInt(byte[] buffer, int offset, int value) {
        return writeBytes(offset, buffer, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public final byte[] readBytes(byte[] data, int offset, int length) {
        byte[] value = new byte[length];
        System.arraycopy(data, offset, value, 0, length);
        return value;
    }

    /** The value read as a big-endian number of its length (up to 4 bytes). */
    public final int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
