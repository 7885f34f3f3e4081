package app.task;

import app.functional.ActionCallback;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;

import java.util.concurrent.Callable;

/**
 * Calls the callbacks that the task and observable operators hold as untyped fields. A merged
 * callback class implements several of the interfaces; the operator's kind says which one is
 * meant, and these helpers fall back to the other shape only when the object lacks the first.
 */
public final class Fns {
    private Fns() {
    }

    public static Object apply(Object fn, Object value) throws Exception {
        if (fn instanceof Function2) {
            return ((Function2) fn).apply(value);
        }
        if (fn instanceof Callable) {
            return ((Callable) fn).call();
        }
        accept(fn, value);
        return value;
    }

    public static void accept(Object fn, Object value) throws Exception {
        if (fn instanceof ObjectConsumer) {
            ((ObjectConsumer) fn).accept(value);
        } else if (fn instanceof ActionCallback) {
            ((ActionCallback) fn).run();
        } else if (fn instanceof Runnable) {
            ((Runnable) fn).run();
        } else {
            ((Function2) fn).apply(value);
        }
    }

    public static void run(Object fn) throws Exception {
        if (fn instanceof ActionCallback) {
            ((ActionCallback) fn).run();
        } else if (fn instanceof Runnable) {
            ((Runnable) fn).run();
        } else {
            accept(fn, null);
        }
    }

    public static boolean test(Object fn, Object value) throws Exception {
        return ((ErrorHandler) fn).test(value);
    }

    /** True when fn can only map, so a consuming kind should map with it. */
    public static boolean functionOnly(Object fn) {
        return fn instanceof app.functional.Function2 && !(fn instanceof ObjectConsumer);
    }

    /** True when fn can only consume, so a mapping kind should treat it as a side effect. */
    public static boolean consumerOnly(Object fn) {
        return !(fn instanceof Function2) && (fn instanceof ObjectConsumer);
    }
}
