package app.text;

import app.reactive.ObservableSource;
import app.util.AppLog;

import operators.CreateTask;

import sources.EventSource;

/**
 * Small shared helpers: string building, log lines of the form "text" + count, failed tasks with a
 * message, read-only views of subjects, and the word arithmetic of the big-number code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String append(StringBuilder builder, String first, String second) {
        return concat(builder, first, second);
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        return concat(builder, first, second);
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return concat(builder, first, second);
    }

    public static String join(String first, String second, String third) {
        return concat(first, second, third);
    }

    public static String join(StringBuilder builder, String first, String second) {
        return concat(builder, first, second);
    }

    public static String wrapTag(String prefix, String text, String suffix) {
        return concat(prefix, text, suffix);
    }

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder statusMessage(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder wrapInt(int value, String prefix, String suffix) {
        return statusMessage(value, prefix, suffix);
    }

    /** The key of a device's service entry: id and index. */
    public static String deviceKey(String id, int index) {
        return id + "_" + index;
    }

    /** Logs the builder's text followed by the count, at info level. */
    public static void appendAndLog(StringBuilder builder, int count, String tag, String method) {
        AppLog.info(tag, method, builder.append(count).toString());
    }

    public static void appendLengthAndLog(StringBuilder builder, int length, String tag, String method) {
        appendAndLog(builder, length, tag, method);
    }

    public static void logCount(StringBuilder builder, int count, String tag, String method) {
        appendAndLog(builder, count, tag, method);
    }

    public static void logWithCount(StringBuilder builder, int count, String tag, String method) {
        appendAndLog(builder, count, tag, method);
    }

    public static void logSend(StringBuilder builder, int size, String tag, String method) {
        appendAndLog(builder, size, tag, method);
    }

    /** x * y + a + b over unsigned 32-bit words held in longs. */
    public static long multiplyAccumulate(long x, long y, long a, long b) {
        return x * y + a + b;
    }

    public static long multiplyAdd(long x, long y, long a, long b) {
        return multiplyAccumulate(x, y, a, b);
    }

    /** A task that fails with an IllegalStateException carrying the message. */
    public static CreateTask failed(String message) {
        return new CreateTask(2, new IllegalStateException(message));
    }

    public static CreateTask failedTask(String message) {
        return failed(message);
    }

    public static CreateTask failTask(String message) {
        return failed(message);
    }

    public static CreateTask failure(String message) {
        return failed(message);
    }

    public static CreateTask errorTask(String message) {
        return failed(message);
    }

    public static CreateTask errorSingle(String message) {
        return failed(message);
    }

    /**
     * A read-only view of a subject (or any source): it passes the subject's signals on, but the
     * subject itself cannot be reached through it. Callers pass the subject twice.
     */
    public static EventSource wrap(ObservableSource subject, Object same) {
        return new EventSource(subject, EventSource.HIDE);
    }

    public static EventSource observe(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource observeOf(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource observeBoth(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource toObservable(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource toEventSource(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource asEventSource(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource asSource(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource asStream(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource sourceOf(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource pairOf(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource combine(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }

    public static EventSource combineLatest(ObservableSource subject, Object same) {
        return wrap(subject, same);
    }
}
