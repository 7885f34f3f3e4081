package app.text;

public final class TextUtil {
    private TextUtil() {
    }

    /** Joins the three parts; a null part is written as "null". */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
