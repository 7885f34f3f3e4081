package sink;

/** Where diagnostic log events go. */
public interface LogTarget {
}
