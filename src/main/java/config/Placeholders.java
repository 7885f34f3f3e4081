package config;

public final class Placeholders {
    /** Stands in a slot that a repository role does not use. */
    public static final Object EMPTY = new Object();

    private Placeholders() {
    }
}
