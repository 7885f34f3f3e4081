package app.util;

import app.device2.RepositoryFunctions;
import e2.n_2;
import e2.w;

/**
 * Retry handler for an error stream.
 *
 * Each error is zipped with an attempt number from a range of three values.
 * The pair function rethrows the error once the attempt number reaches 2 or
 * the predicate rejects the error; otherwise it passes the attempt number on
 * to {@link IndexedMapper}.
 */
public final class RetryFunction
        implements Y1.f_2, Y1.b_2 {

    public final RepositoryFunctions predicate;

    public RetryFunction(RepositoryFunctions predicate) {
        this.predicate = predicate;
    }

    @Override
    public Object apply(Object source) {
        // Builds a zip of the error stream with the attempt numbers and maps each pair through
        // IndexedMapper; zipping pairs the first error with the first attempt number, the second
        // with the second, and so on.
        V1.b_2 errors = (V1.b_2) source;
        int defaultBufferSize = V1.b_2.J;
        // bounds check of the attempt range
        if ((long) 0 + 2 > 2147483647L) {
            throw new IllegalArgumentException("Integer overflow");
        }
        e2.g_2 attempts = new e2.g_2(3);
        // A fresh instance sharing the predicate serves as the two-argument pair function below.
        RetryFunction zipper = new RetryFunction(predicate);
        // adapts the pair function to the zip operator
        A.b_2 zipFunction = new A.b_2(25, zipper);
        int bufferSize = V1.b_2.J;
        M3.a_2[] sources = {errors, attempts};
        a2.c_2.a("bufferSize", bufferSize);
        w zipped = new w(sources, zipFunction, bufferSize);
        IndexedMapper mapper = new IndexedMapper(1);
        a2.c_2.a("maxConcurrency", bufferSize);
        a2.c_2.a("bufferSize", bufferSize);
        // shortcut for a source that holds a single known value
        if ((Object) zipped instanceof p2.d) {
            Object value = ((p2.d) (Object) zipped).get();
            if (value == null) {
                return e2.b_2.K;
            }
            return new n_2(value, mapper);
        }
        return new e2.e_2(zipped, mapper, bufferSize, bufferSize);
    }

    @Override
    public Object apply(Object first, Object second) {
        try {
            Throwable throwable = (Throwable) first;
            Integer retryCount = (Integer) second;
            // An error passes only while its attempt number is below 2 and the predicate accepts
            // it; otherwise the original throwable is rethrown unchanged.
            if(retryCount.intValue() >= 2 || !(Boolean) predicate.apply(throwable))
            {
                throw throwable;
            }
            return retryCount;
        } catch (Throwable thrown) {
            // apply cannot declare checked exceptions, so the throwable goes out through
            // sneakyThrow without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the very object it was given.
        throw (T) thrown;
    }
}
