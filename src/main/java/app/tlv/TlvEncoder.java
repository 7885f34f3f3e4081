package app.tlv;

/**
 * The fixed-offset fields of the advertisement payloads and of the auth message headers. Each
 * field has an offset and a length in bytes; a length of -1 runs to the end of the array. Numbers
 * are big-endian.
 */
public enum TlvEncoder {
    // Every advertisement: packet info and service id.
    ADV_PACKET_INFO(0, 1),
    ADV_SERVICE_ID(1, 1),
    ADV_CONTROL_VERSION(3, 3),
    // Simple advertisement (service 1, or 19 for identity).
    SIMPLE_CONTROL_FLAGS(7, 2),
    SIMPLE_STATUS(9, 1),
    SIMPLE_FLAGS(10, 2),
    SIMPLE_ACCOUNT_ID(12, 4),
    SIMPLE_OPTIONAL_DATA(16, 2),
    SIMPLE_OPTIONAL_BYTE(18, 1),
    SIMPLE_EXTRA_DATA(19, 2),
    SIMPLE_DEVICE_TYPE(10, 1),
    SIMPLE_SUB_TYPE(11, 1),
    SIMPLE_HASH_DATA(12, 4),
    SIMPLE_MODE(9, 1),
    SIMPLE_COMMAND_ID(10, 1),
    SIMPLE_COMMAND_DATA(11, 11),
    SIMPLE_COMMAND_DATA_SHORT(11, 8),
    SIMPLE_COMMAND_EXTRA(19, 3),
    SIMPLE_COMMAND_DATA_ALT(11, 6),
    SIMPLE_COMMAND_EXTRA_ALT(17, 3),
    SIMPLE_COMMAND_STATUS(22, 1),
    SIMPLE_ID_PREFIX(23, 2),
    SIMPLE_IDENTITY_FLAGS(7, 2),
    SIMPLE_IDENTITY_DATA(16, 6),
    // Full advertisement (service 1): request and command.
    CONTROL_FLAGS(2, 2),
    DEVICE_ID(4, 6),
    STATUS(10, 1),
    MODE(11, 1),
    COMMAND_ID(12, 1),
    COMMAND_DATA(13, 8),
    COMMAND_EXTRA(21, 3),
    OPTIONAL_DATA(11, 2),
    OPTIONAL_BYTE(13, 1),
    ADV_ACCOUNT_ID_UPPER(14, 2),
    ADV_ACCOUNT_ID_LOWER(16, 2),
    EXTRA_DATA(18, 4),
    // Full advertisement (service 19): response and legacy response.
    RESPONSE_INFO(2, 1),
    RESPONSE_ID(3, 6),
    RESPONSE_FLAGS(9, 2),
    RESPONSE_TAIL(11, 4),
    RESPONSE_TAIL_ALT(9, 6),
    RESPONSE_ACCOUNT_ID(15, 4),
    RESPONSE_BYTE(19, 1),
    RESPONSE_HEAD(20, 4),
    EXTRA_STATUS(11, 1),
    HASH_DATA(12, 4),
    INFO(16, 2),
    // the name, from the scan response on
    PRIORITY_DATA(22, -1),
    SUB_TYPE(20, 1),
    DEVICE_TYPE(21, 1),
    // Extended advertisement: the flags stay plain, the body from the device id on is decoded.
    EXT_FLAGS(2, 2),
    EXT_DEVICE_ID(4, 6),
    EXT_STATUS(10, 1),
    EXT_CONTROL_FLAGS(11, 2),
    EXT_DEVICE_TYPE(13, 1),
    EXT_SUB_TYPE(14, 1),
    EXT_RESPONSE_BYTE(15, 1),
    EXT_HASH_DATA(16, 4),
    EXT_ELEMENTS(20, -1),
    EXT_COMMAND_ID(11, 1),
    EXT_MODE(12, 1),
    EXT_COMMAND_EXTRA(13, 3),
    EXT_PARAM_TYPE(16, 1),
    EXT_PARAM_LENGTH(17, 1),
    EXT_PARAM_VALUE(18, -1),
    // Auth request header, as the client writes it and the server reads it: the key id is the
    // client's 16-byte random ticket (the key derivation's salt and the request's IV), which the
    // server reads as PAYLOAD_FIELD.
    AUTH_REQUEST_HEADER(0, 20),
    HEADER_TRUST_FLAG(0, 1),
    HEADER_DATA_VERSION(1, 1),
    HEADER_MODE(2, 1),
    HEADER_DEVICE_CODE(3, 1),
    HEADER_KEY_ID(4, 16),
    SEQUENCE_FIELD(0, 1),
    IGNORED_FIELD(1, 1),
    TYPE_FIELD(2, 1),
    DEVICE_TYPE_FIELD(3, 1),
    PAYLOAD_FIELD(4, 16),
    // The encrypted auth data of a request: version, key data and MAC address, then attributes.
    AUTH_DATA_HEADER(0, 24),
    AUTH_DATA_VERSION(0, 2),
    AUTH_DATA_KEY(2, 16),
    AUTH_DATA_MAC_ADDRESS(18, 6),
    // The same header as the server reads it after decryption.
    EXT_AUTH_REQUEST_SALT(0, 2),
    EXT_AUTH_REQUEST_SESSION_ID(2, 16),
    EXT_AUTH_REQUEST_NONCE(18, 6),
    EXT_AUTH_REQUEST_LTV(24, -1),
    // Auth response: the result code, then the encrypted data (version and MAC address, attributes).
    RESPONSE_RESULT_HEADER(0, 1),
    RESPONSE_HEADER(0, 1),
    EXT_AUTH_RESPONSE_RESULT_CODE(0, 1),
    // The LTV section starts after the 8-byte header (version, MAC address); length is that header's.
    EXT_AUTH_RESPONSE_LTV(8, 8),
    RESPONSE_VERSION(0, 2),
    RESPONSE_MAC_ADDRESS(2, 6),
    // The same as the client reads it after decryption.
    EXT_AUTH_RESPONSE_SALT(0, 2),
    EXT_AUTH_RESPONSE_NONCE(2, 6);

    public final int offset;
    public final int length;
    /** Where the field ends: its offset plus its length. */
    public final int size;

    TlvEncoder(int offset, int length) {
        this.offset = offset;
        this.length = length;
        this.size = offset + Math.max(length, 0);
    }

    private int lengthIn(byte[] data) {
        return length < 0 ? data.length - offset : length;
    }

    public final byte readByte(byte[] data) {
        return data[offset];
    }

    public final short readShort(byte[] data) {
        return (short) readInt(data);
    }

    public final int readInt(byte[] data) {
        int value = 0;
        for (int i = 0; i < lengthIn(data); i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public final byte[] readBytes(byte[] data) {
        byte[] value = new byte[Math.max(lengthIn(data), 0)];
        System.arraycopy(data, offset, value, 0, value.length);
        return value;
    }

    public final void putInt(byte[] data, int value) {
        for (int i = lengthIn(data) - 1, shift = 0; i >= 0; i--, shift += 8) {
            data[offset + i] = (byte) (value >> shift);
        }
    }

    public final void putShort(byte[] data, short value) {
        putInt(data, value);
    }

    /** Copies value into the field; a shorter value leaves the rest zero, a longer one is cut. */
    public final void putBytes(byte[] data, byte[] value) {
        System.arraycopy(value, 0, data, offset, Math.min(value.length, lengthIn(data)));
    }
}
