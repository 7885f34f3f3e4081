package app.mde.device;

import java.nio.charset.StandardCharsets;

import app.device4.PrivacyMask;
import app.util.StringUtil;
import app.text.StringUtils;
import config.ResponseType;

public final class DecodedText {
    public static final DecodedText EMPTY = new DecodedText(ResponseType.NOT_SET, "", false);

    public final ResponseType encoding;
    public final String text;

    /// True when the name was cut at its carrier's limit: it ended with the '\n' cut mark or reached
    /// the length limit.
    public final boolean truncated;

    public DecodedText(ResponseType encoding, String text, boolean truncated) {
        this.encoding = encoding;
        this.text = text;
        this.truncated = truncated;
    }

    /**
     * raw must be non-null. The zero cut runs before the newline and length checks.
     */
    public static DecodedText decode(ResponseType requestInfo, byte[] raw) {
        int size = raw.length;
        // Text ends at the first zero byte, e.g. {'a','b',0,'c'} gives "ab".
        if (requestInfo.nullTerminated) {
            for (int i = 0; i < size; i++) {
                if (raw[i] == 0) {
                    size = i;
                    break;
                }
            }
        }

        // Empty input, or a zero first byte, gives empty, untruncated text.
        if (size == 0) {
            return new DecodedText(requestInfo, "", false);
        }

        boolean truncated;
        if (requestInfo.lineTerminated) {
            // Only one trailing '\n' is stripped: "ab\n" gives truncated "ab", while plain "ab"
            // is whole.
            if (raw[size - 1] == '\n') {
                size--;
                truncated = true;
            } else {
                truncated = false;
            }
        } else {
            // At or past maxLength the text counts as truncated and is cut to at most maxLength
            // bytes on a UTF-8 boundary (getCutIndexOfUtf8 stays below its max, hence + 1).
            if (size >= requestInfo.maxLength) {
                size = StringUtil.getCutIndexOfUtf8(raw, requestInfo.maxLength + 1);
                truncated = true;
            } else {
                truncated = false;
            }
        }

        // Malformed UTF-8 sequences become replacement characters.
        String text = new String(raw, 0, size, StandardCharsets.UTF_8);
        return new DecodedText(requestInfo, text, truncated);
    }

    /**
     * Same encoding: differs when text differs. An earlier encoding always differs. A later one
     * differs only when this text does not start with the other's text, e.g. "abc" against "ab"
     * does not.
     */
    public boolean differsFrom(DecodedText other) {
        if (encoding == other.encoding) {
            return !text.equals(other.text);
        }
        if (encoding.ordinal() < other.encoding.ordinal()) {
            return true;
        }
        return !text.startsWith(other.text);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && DecodedText.class == o.getClass()) {
            DecodedText other = (DecodedText) o;
            return encoding == other.encoding && text.equals(other.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses text only, which stays consistent with equals.
        return text.hashCode();
    }

    @Override
    public String toString() {
        // Outside ship builds the full text is shown.
        if (!PrivacyMask.productShip) {
            return StringUtils.concat("@nm[", text, "]");
        }

        if (text == null || text.isEmpty()) {
            return "@nm[]";
        }

        int length = text.length();
        // Examples: "abcdefg" gives "@nm[a*fg]", "abcd" gives "@nm[a*d]", "abc" gives "@nm[a*]".
        if (length > 5) {
            char first = text.charAt(0);
            char secondLast = text.charAt(length - 2);
            char last = text.charAt(length - 1);
            return "@nm[" + first + '*' + secondLast + last + "]";
        } else if (length > 3) {
            char first = text.charAt(0);
            char last = text.charAt(length - 1);
            return "@nm[" + first + '*' + last + "]";
        } else {
            char first = text.charAt(0);
            return "@nm[" + first + "*]";
        }
    }
}
