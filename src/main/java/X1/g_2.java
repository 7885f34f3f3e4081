package X1;

/** An error that reached an observer without an error callback. */
public final class g_2 extends RuntimeException {
    public g_2(Throwable cause) {
        super("The exception was not handled due to missing onError handler in the subscribe() method call.", cause);
    }
}
