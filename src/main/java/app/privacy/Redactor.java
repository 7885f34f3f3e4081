package app.privacy;

/** Masks identifiers before they are logged. */
public final class Redactor {
    private Redactor() {
    }

    /** Keeps the last four characters, e.g. "A1B2C3D4" becomes "****C3D4". */
    public static String mask(String value) {
        if (value == null) {
            return "null";
        }
        int keep = Math.min(4, value.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(value.substring(value.length() - keep)).toString();
    }
}
