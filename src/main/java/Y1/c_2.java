package Y1;

/** Two-argument test, as retry conditions use it: (attempt count, error). */
public interface c_2 {
    boolean z(Object first, Object second);
}
