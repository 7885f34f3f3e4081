package tlv;

/**
 * Receives the fields of an LTV sequence one by one (see advfields.TlvReader).
 */
public interface LtvParser {
    /** type is the field's tag; offset and length locate its value in the parsed array. */
    void onParameter(int type, int offset, int length);
}
