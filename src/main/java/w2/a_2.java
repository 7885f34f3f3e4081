/*
 * Throws NullPointerExceptions for null checks, each with its stack trimmed to start at the
 * calling code. a, b and c all throw only when value is null and go through d before throwing.
 */
package w2;

import java.util.Arrays;

public abstract class a_2 {
    /**
     * Shared empty array, so callers need not allocate a new zero-length Object[].
     */
    public static final Object[] a = new Object[0];

    public static void a(Object value) {
        if (value == null) {
            NullPointerException exception = new NullPointerException();
            d(exception);
            throw exception;
        }
    }

    /**
     * The message is the expression followed by a suffix. For example, b(null, "name") throws
     * "name must not be null".
     */
    public static void b(Object value, String expression) {
        if (value == null) {
            String message = expression.concat(" must not be null");
            NullPointerException exception = new NullPointerException(message);
            d(exception);
            throw exception;
        }
    }

    /**
     * Builds a message naming the caller's class, method and parameter. The caller is the first
     * stack frame after the frames of this class.
     */
    public static void c(Object value, String parameterName) {
        if (value == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String name = a_2.class.getName();
            int i;
            // skip to the frames of this class, then past them to the caller
            for (i = 0; !stackTrace[i].getClassName().equals(name); i++) {}
            // The first loop passes the frames above this class, such as Thread.getStackTrace
            // itself. This loop then skips this class's own frames, leaving the caller.
            for (; stackTrace[i].getClassName().equals(name); i++) {}
            StackTraceElement caller = stackTrace[i];
            String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "."
                    + caller.getMethodName() + ", parameter " + parameterName;
            NullPointerException exception = new NullPointerException(message);
            d(exception);
            throw exception;
        }
    }

    public static void d(NullPointerException exception) {
        // drops every frame up to the last one of this class
        String name = a_2.class.getName();
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int i = -1;
        for (int j = 0; j < length; j++) {
            if (name.equals(stackTrace[j].getClassName())) {
                i = j;
            }
        }
        // If no frame belongs to this class, i goes from -1 to 0 and the whole trace is kept.
        i++;
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, i, length));
    }
}
