package app.util;

import java.util.Calendar;

public abstract class StringUtil {
    /**
     * Lowercase digits indexed by nibble value 0 to 15.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     *     byte 배열을 xx:xx:xx 형식의 string(hex)으로 변환.
     *     각 byte(8bit)를 more-significant nibble 우선(big-endian hex digit)으로 찍어 xx로 만들고
     *     byte 사이마다 ':'로 구분한다. 예) {0xAB, 0x1F} -> "ab:1f".
     */
    public static String toColonHex(byte[] bytes) {

        // 0. 방어
        if (bytes == null || bytes.length == 0) return "";

        // 1. byte 1개당 2char + 구분자 1char = 3char
        char[] out = new char[bytes.length * 3];

        // 2. byte -> hex + ':'
        int i = 0;
        // The separator goes only between bytes, so two bytes fill 5 of 6 slots and the string is
        // built from the first i chars.
        for (int j = 0; j < bytes.length; j++) {
            // 2-1. byte를 0~255의 unsigned int로 변환
            int v = bytes[j] & 0xFF;

            // 2-2. hex digits를 복사
            out[i++] = HEX_DIGITS[v >>> 4];     // >>>: unsigned
            out[i++] = HEX_DIGITS[v & 0xF];

            // 2-3. ':' 구분자 추가
            if (j < bytes.length - 1) out[i++] = ':';
        }

        // 3. char[] -> String
        return new String(out, 0, i);
    }


    /**
     *     `toColonHex`와 달리 ':' 구분자 없이 xxxx 형태로 붙인다.
     *     예) {0x00, 0x00, 0x00} -> "000000"
     */
    public static String toHex(byte[] bytes) {
        // An empty array falls through the loop and yields "".
        if (bytes == null) return "";
        char[] out = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            out[j * 2] = HEX_DIGITS[v >> 4 & 0xF];
            out[j * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(out);
    }

    /**
     *     배열 앞쪽 {@code upTo}개만 hex로 변환.
     */
    public static String toHexUpTo(byte[] bytes, int upTo) {
        if (bytes == null) return "";
        // upTo beyond the array length is clamped to the length.
        final int n = Math.min(upTo, bytes.length);
        char[] out = new char[n * 2];
        for (int j = 0; j < n; j++) {
            int v = bytes[j] & 0xFF;
            out[j * 2] = HEX_DIGITS[v >> 4 & 0xF];
            out[j * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(out);
    }

    /**
     *     timestamp를 "MM-dd HH:mm:ss.SSS" 형태 문자열로 변환.
     */
    public static String formatTimestamp(long timestamp) {
        // Uses the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        // MM-dd HH:mm:ss.SSS
        final int[] field = {
                Calendar.MONTH,
                Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY,
                Calendar.MINUTE,
                Calendar.SECOND,
                Calendar.MILLISECOND
        };

        final String[] separator = {
                "-", " ", ":", ":", "."
        };

        // "MM-dd HH:mm:ss.SSS" is 18 chars, within the initial capacity.
        StringBuilder format = new StringBuilder(20);
        for(int i=0; i<field.length; i++) {

            // 필드 값 추출
            int n = c.get(field[i]);
            // Calendar.MONTH is zero-based, January is 0.
            if(field[i] == Calendar.MONTH) n = n + 1;

            // (필요시) 앞에 0 추가
            if(n < 10) {
                format.append(0);
            }
            // Milliseconds need three digits; the check above already added one zero below 10, so
            // 7 gives "007" and 45 gives "045".
            if(field[i] == Calendar.MILLISECOND && n < 100) {
                format.append(0);
            }

            // 필드 추가
            format.append(n);

            // 구분자 추가
            if(i < field.length - 1) {
                format.append(separator[i]);
            }
        }

        return format.toString();
    }

    /**
     *     UTF-8 멀티바이트 문자 경계를 지켜서 {@code source} 문자열이 {@code max} 바이트
     *     미만으로 들어가도록 자를 인덱스를 반환한다. 다음 문자의 바이트 시퀀스가
     *     완전히 들어맞는지 확인하여 한글 등 UTF-8 가변 길이 문자가 깨져 들어가는
     *     것을 막는다.
     *
     * @param source 자를 대상 바이트 배열
     * @param max 허용 바이트 길이 (결과는 이 값보다 작다)
     * @return 안전하게 절삭 가능한 바이트 인덱스
     */
    public static int getCutIndexOfUtf8(byte[] source, int max) {

        // 1. 시작
        int cut_i = 0;          // 절삭 인덱스
        int source_len = source.length;
        while (cut_i < source_len) {

            // 2. 현재 문자의 바이트 길이 확인 (1-6 중 1개)
            byte b = source[cut_i];
            int character_len = 0;
            // character_len counts the bytes after the lead byte, so the character takes
            // character_len + 1 bytes; a byte matching no pattern counts as one.
            if ((b & 0b1000_0000) != 0) {                   // 0b: 왼쪽부터 MSB
                if ((b & 0b1110_0000) == 0b1100_0000) {     // 110xxxxx
                    character_len = 1;
                } else if ((b & 0b1111_0000) == 0b1110_0000) {   // 1110xxxx
                    character_len = 2;         // ex) 한글
                } else if ((b & 0b1111_1000) == 0b1111_0000) {   // 11110xxx
                    character_len = 3;
                } else if ((b & 0b1111_1100) == 0b1111_1000) {   // 111110xx
                    character_len = 4;
                } else if ((b & 0b1111_1110) == 0b1111_1100) {   // 1111110x
                    character_len = 5;
                }
            } else {
                // MSB가 0: 1바이트 문자 (ASCII)
            }

            // 3. 해당 문자를 포함하는 경우,
            if (cut_i + character_len + 1 < max) {
                // The result stays strictly below max. Example: "가a" (3 + 1 bytes) with max 4
                // stops at 3, because 3 + 0 + 1 is not below 4.
                cut_i += character_len + 1;
            }
            // 3. 해당 문자를 포함할 수 없는 경우,
            else {
                break;
            }
        }

        // 4. 결과 반환
        if (cut_i < source_len) {
            AppLog.info("StringUtil", "getCutIndexOfUtf8", "cut index=" + cut_i + " from source=" + source_len);
        }

        return cut_i;
    }

    /**
     *     byte 배열 앞쪽 {@code offset}개 중 0 이 아닌 byte 가 하나라도 있는지.
     */
    public static boolean hasNonZeroBytes(byte[] bytes, int offset) {
        // Returns false when offset exceeds the array length.
        if (bytes == null || bytes.length < offset) return false;
        for (int i = 0; i < offset; i++) {
            if (bytes[i] != 0) return true;
        }
        return false;
    }

    /**
     *     ':' 구분자를 제거한 뒤 {@link #hexToBytes(String)} 로 변환한다.
     *     예) "0A:1B:2C:3D" -> {0x0A, 0x1B, 0x2C, 0x3D}.
     */
    public static byte[] parseColonHex(String s) {
        if (s == null) return new byte[0];
        return hexToBytes(s.replace(":", ""));
    }

    /**
     *     hex string을 byte array로 변환.
     */
    public static byte[] hexToBytes(String s) {

        // 0. 방어코드
        if (s == null || s.length() == 0) {
            return new byte[0];
        }

        // 1. 값 계산
        byte[] d = new byte[s.length() / 2];
        try {
            for (int i = 0; i < s.length(); i += 2) {
                d[i >> 1] = (byte) ( (Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
        } catch (Exception e) {
            AppLog.errorWithCause("StringUtil", "stringToByte", e);
            return new byte[0];
        }

        // 2. 반환
        return d;
    }

    /**
     *     최대 4 바이트(8 hex chars)까지 big-endian 으로 해석해 int 로 변환한다.
     *     8자 보다 짧으면 상위 0으로 패딩, 8자를 넘으면 뒤에서 8자만 사용한다.
     *     예) "0A000000" -> 0x0A000000, "0102" -> 0x00000102.
     */
    public static int hexToInt(String str) {

        int i = 0;
        int len = str.length();
        // Only the last 8 chars are read, e.g. "0102030405" gives 0x02030405.
        int start = Math.max(len - 8, 0);
        for (; start < len; start += 2) {
            try {
                // Earlier pairs shift into higher bytes; a leading pair of 80 or more makes the
                // int negative, e.g. "80000000" gives Integer.MIN_VALUE.
                i = i << 8;
                i += (Character.digit(str.charAt(start), 16) << 4) + Character.digit(str.charAt(start + 1), 16);
            } catch (Exception e) {
                AppLog.error("StringUtil", "toInt", "invalid input=" + str + ", error=" + e);
                // Any parse failure returns 0, dropping the partial value.
                return 0;
            }
        }

        return i;
    }

    /** Names other callers use for the helpers above. */
    public static byte[] decode(String hex) {
        return hexToBytes(hex);
    }

    public static String fromBytes(byte[] bytes) {
        return toHex(bytes);
    }

    public static boolean isValid(byte[] bytes, int length) {
        return hasNonZeroBytes(bytes, length);
    }

    public static byte[] toAddressBytes(String address) {
        return parseColonHex(address);
    }
}
