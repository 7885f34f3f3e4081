package advfields;

import tlv.LtvParser;

/**
 * Walks an LTV sequence: each field is one length byte (tag plus value), one tag byte and the
 * value (app.tlv.AuthAttribute writes them). A zero length ends the sequence.
 */
public final class TlvReader {
    private TlvReader() {
    }

    public static void forEach(byte[] data, int offset, LtvParser parser) {
        while (offset + 1 < data.length) {
            int length = data[offset] & 0xFF;
            if (length == 0) {
                return;
            }
            if (offset + 1 + length > data.length) {
                throw new IllegalArgumentException("LTV field at " + offset + " overruns " + data.length + " bytes");
            }
            parser.onParameter(data[offset + 1] & 0xFF, offset + 2, length - 1);
            offset += 1 + length;
        }
    }
}
