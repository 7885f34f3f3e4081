package Y1;

/** Three-argument function, as zip of three sources uses it. */
public interface e_2 {
    Object c(Object first, Object second, Object third);
}
