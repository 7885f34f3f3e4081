/*
 * Walks a nano app response, reading each field tag as a varint and skipping every field except
 * varint field 1, whose value becomes the result. Empty input yields RESULT_OK, and when field 1
 * appears more than once the last occurrence wins. Any read past the end throws
 * IllegalArgumentException.
 */
package app.nanoapp;

/**
 * Reads a nano app response (protobuf wire format): field 1 is the result code; other fields are
 * skipped. Malformed input throws IllegalArgumentException.
 */
public final class ResponseParser {
    private final ResultCode result;

    private ResponseParser(ResultCode result) {
        this.result = result;
    }

    public ResultCode getResult() {
        return result;
    }

    public static ResponseParser parse(byte[] bytes) {
        // A one-element array lets varint advance the shared read position.
        int[] pos = {0};
        ResultCode result = ResultCode.RESULT_OK;
        while (pos[0] < bytes.length) {
            long tag = varint(bytes, pos);
            // The low three bits of the tag are the wire type and the rest is the field number, so
            // tag 0x08 is field 1 with type 0.
            int field = (int) (tag >>> 3);
            switch ((int) (tag & 7)) {
                case 0:
                    long value = varint(bytes, pos);
                    if (field == 1) {
                        // For example, bytes 08 01 give value 1, which ResultCode.of maps to
                        // RESULT_ERROR; values of 3 and up become RESULT_UNKNOWN.
                        result = ResultCode.of(value);
                    }
                    break;
                case 1:
                    pos[0] += 8;
                    break;
                case 2:
                    long length = varint(bytes, pos);
                    // A ten-byte varint can come out negative, and the remaining-bytes bound keeps
                    // the int cast below from overflowing.
                    if (length < 0 || length > bytes.length - pos[0]) {
                        throw new IllegalArgumentException("truncated response");
                    }
                    pos[0] += (int) length;
                    break;
                case 5:
                    pos[0] += 4;
                    break;
                default:
                    throw new IllegalArgumentException("wire type " + (tag & 7));
            }
            // The fixed 8- and 4-byte skips can move past the end of a short input, and this check
            // catches that.
            if (pos[0] > bytes.length) {
                throw new IllegalArgumentException("truncated response");
            }
        }
        return new ResponseParser(result);
    }

    private static long varint(byte[] bytes, int[] pos) {
        long value = 0;
        // At most ten bytes (shifts 0 to 63) are read before the varint is rejected as too long.
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= bytes.length) {
                throw new IllegalArgumentException("truncated varint");
            }
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            // A set high bit makes the signed byte negative, meaning more bytes follow; a
            // non-negative byte ends the varint.
            if (b >= 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("varint too long");
    }
}
