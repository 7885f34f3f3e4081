/*
 * Static logging front end: every line goes to the platform log under one fixed tag, formatted by
 * format with the caller's tag, method and thread name. The shared LogStore keeps short per-tag
 * message histories and timed events for dumps. Several short alias methods route into info,
 * debug, error and errorWithCause, and debug output is dropped on user builds.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public abstract class AppLog {

    public static final LogStore store = new LogStore();

    /**
     * True only when Build.TYPE is exactly "user"; evaluated once at class load.
     */
    public static final boolean isUserBuild = "user".equals(Build.TYPE);

    /** The store under the names its callers use: buffer for dumps, informLogRecord for events. */
    public static final LogStore buffer = store;
    public static final LogStore informLogRecord = store;

    /** Keeps the recent history messages per tag; read back with history(tag). */
    public static final AppLog history = new AppLog() { };

    public static String history(String tag) {
        return getMessages(tag);
    }

    /**
     * record and append behave identically: both add to the shared store's queue for the tag,
     * which keeps only the five newest lines.
     */
    public final void record(String tag, String message) {
        store.addMessage(tag, message);
    }

    public final void append(String tag, String message) {
        store.addMessage(tag, message);
    }

    public static void i(String tag, String method, String message) {
        info(tag, method, message);
    }

    public static void d(String tag, String method, String message) {
        debug(tag, method, message);
    }

    public static void log(String tag, String method, String message) {
        debug(tag, method, message);
    }

    public static void e(String tag, String method, String message) {
        error(tag, method, message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w("MCFQS", format(tag, method, message));
    }

    public static void error(String tag, String method, Throwable th) {
        errorWithCause(tag, method, th);
    }

    public static void exception(String tag, String method, Throwable th) {
        errorWithCause(tag, method, th);
    }

    public static void info(String str, String str2, String str3) {
        Log.i("MCFQS", format(str, str2, str3));
    }

    public static void debug(String str, String str2, String str3) {
        if (!isUserBuild) {
            Log.d("MCFQS", format(str, str2, str3));
        }
    }

    public static void error(String str, String str2, String str3) {
        Log.e("MCFQS", format(str, str2, str3));
    }

    /**
     * Builds "(tag) method()-[td:thread] message"; tag Net, method open and message ok on thread
     * main give "(Net) open()-[td:main] ok".
     */
    public static String format(String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(str);
        sb.append(") ");
        sb.append(str2);
        sb.append("()-[");
        sb.append("td:");
        sb.append(Thread.currentThread().getName());
        sb.append("] ");
        sb.append(str3);
        return sb.toString();
    }

    public static void markCompleted(String str) {
        // Only the newest entry of the stack is closed; it is popped and pushed back so its
        // position is unchanged, and an entry that already has an end time keeps it.
        Stack stack = (Stack) store.events.get(str);
        if (stack != null && !stack.isEmpty()) {
            TimedEntry timedEntry = (TimedEntry) stack.pop();
            if (timedEntry.endTime == -1) {
                timedEntry.endTime = System.currentTimeMillis();
            }
            stack.push(timedEntry);
        }
    }

    public static String getMessages(String str) {
        // An unknown tag returns ""; otherwise each stored line comes out indented by two spaces
        // and ended by a newline, read from a copy of the queue.
        Queue queue = (Queue) store.messages.get(str);
        if (queue == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(256);
        for (String str2 : new LinkedList<String>(queue)) {
            sb.append("  ");
            sb.append(str2);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static void errorWithCause(String str, String str2, Throwable th) {
        String str3;
        // A null throwable is logged with an empty message rather than failing.
        if (th != null) {
            str3 = th.getMessage();
        } else {
            str3 = "";
        }
        error(str, str2, str3);
    }
}
