package a2;

/** Shared helper functions and argument checks of the operators. */
public final class c_2 {
    /** The action that does nothing. */
    public static final X.j_2 c = new X.j_2(0, null);
    /** The predicate that accepts everything. */
    public static final X.j_2 f = new X.j_2(3, null);

    private c_2() {
    }

    /** Returns value if it is positive, else throws IllegalArgumentException naming it. */
    public static int a(String name, int value) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
        return value;
    }
}
