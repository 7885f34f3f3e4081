/*
 * Bundles many trivial callback implementations into one class, where the int classId fixed at
 * construction decides how the shared methods behave. accept reports a Throwable as undeliverable
 * unless classId is 4. apply builds a LocalDevice from a 4- or 5-element argument array for ids 1
 * and 2, returns its input for id 5 and otherwise reads a system property. toString names ids 3, 4
 * and 5. The logging, run and predicate methods ignore classId, and the NanoAppManager methods
 * hand back a failed task or already-completed streams.
 */
package app.continuity;

import app.functional.ActionCallback;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectBiPredicate;
import app.functional.ObjectConsumer;

import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.LocalDevice;
import app.mde.device.ObjectPair;
import app.wifi.contract.FunctionX;
import app.state.Consumer2;
import app.repository.NanoAppManager;

import app.netutil.NetworkUtil;
import app.reactive.WrappedRuntimeException;
import social.util.ErrorReporter;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultCallbacks implements Function2, ActionCallback, ObjectConsumer, ErrorHandler, ObjectBiPredicate, NanoAppManager, Consumer2, FunctionX {
    /**
     * Public, non-final static slot, so any caller can replace the shared instance.
     */
    public static DefaultCallbacks instance;
    /**
     * Selects the behaviour of accept, apply and toString; it cannot change after construction.
     */
    public final int classId;

    /**
     * Only classId is stored; owner does not affect behaviour.
     */
    public DefaultCallbacks(int classId, Object owner) {
        this.classId = classId;
    }

    private final void ignore(Object obj) {
    }

    /**
     * Forwards the message to the error reporter under the OpenSessionApi tag.
     */
    public static void logOpenSession(String message) {
        ErrorReporter.report("OpenSessionApi", message);
    }

    @Override
    public void logSummary(List list) {
    }

    @Override
    public void accept(Object obj) {
        switch (this.classId) {
            // Id 4 swallows its argument without looking at it.
            case 4:
                break;
            default:
                {
                    // Every other id casts the argument to Throwable, so a non-Throwable input
                    // fails with ClassCastException.
                    Throwable error = (Throwable) obj;
                    // Wraps the error with an explanatory message and hands it to
                    // NetworkUtil.reportUndeliverable; a null error gets a fresh
                    // NullPointerException as the cause instead.
                    NetworkUtil.reportUndeliverable(new WrappedRuntimeException("The exception was not handled due to missing onError handler in the subscribe() method call. Further reading: https://github.com/ReactiveX/RxJava/wiki/Error-Handling | "
                            + error, error == null ? new NullPointerException() : error));
                    break;
                }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.classId) {
            case 1:
                {
                    // Id 1 expects exactly four elements: a pair, two byte arrays and a Boolean,
                    // with the third byte array of LocalDevice left null. A null Boolean in the
                    // last slot throws NullPointerException on unboxing.
                    Object[] values = (Object[]) obj;
                    if (values.length != 4) {
                        throw new IllegalArgumentException("Array of size 4 expected but got " + values.length);
                    }
                    ObjectPair pair = (ObjectPair) values[0];
                    byte[] first = (byte[]) values[1];
                    byte[] second = (byte[]) values[2];
                    boolean flag = (Boolean) values[3];
                    return new LocalDevice(pair, first, second, null, flag);
                }
            case 2:
                {
                    // Id 2 is the five-element variant that also supplies the third byte array.
                    Object[] values = (Object[]) obj;
                    if (values.length != 5) {
                        throw new IllegalArgumentException("Array of size 5 expected but got " + values.length);
                    }
                    ObjectPair pair = (ObjectPair) values[0];
                    byte[] first = (byte[]) values[1];
                    byte[] second = (byte[]) values[2];
                    byte[] third = (byte[]) values[3];
                    boolean flag = (Boolean) values[4];
                    return new LocalDevice(pair, first, second, third, flag);
                }
            case 5:
                // Id 5 returns the input unchanged.
                return obj;
            default:
                // Any other id treats the input as a system property key and returns its value, or
                // null when the property is unset.
                return System.getProperty((String) obj);
        }
    }

    @Override
    public void logCertificate(ConnectionRequest connectionRequest, String message, int code) {
    }

    @Override
    public void logConnectionError(ConnectionRequest connectionRequest, int status) {
    }

    @Override
    public void logConnectionResult(ConnectionSession connectionSession, int event) {
    }

    @Override
    public void run() {
    }

    @Override
    public boolean test(Object obj) {
        // Accepts every input whatever the classId.
        return true;
    }

    @Override
    public String toString() {
        switch (this.classId) {
            case 3:
                return "EmptyAction";
            case 4:
                return "EmptyConsumer";
            case 5:
                return "IdentityFunction";
            default:
                // Other ids fall back to Object's identity-based string.
                return super.toString();
        }
    }

    @Override
    public boolean test2(Object obj, Object obj2) {
        // Null-safe equality: two nulls compare equal, and a null never equals a non-null.
        return Objects.equals(obj, obj2);
    }

    /**
     * Stores only classId; the flag has no effect on behaviour.
     */
    public DefaultCallbacks(int classId, boolean flag) {
        this.classId = classId;
    }

    public DefaultCallbacks(int classId) {
        this.classId = classId;
        switch (classId) {
            case 15:
                new Hashtable<>();
                new Vector<>();
                return;
            default:
                new ConcurrentHashMap<>();
                return;
        }
    }

    // As a NanoAppManager it stands for a device without a context hub: nothing to prepare, no
    // packets and no availability ever reported (each stream ends at once).

    @Override
    public app.task.Task prepareNanoApp() {
        // Fails at once with IllegalStateException, so callers take their error path instead of
        // any preparation step.
        return app.task.Task.error(new IllegalStateException("no context hub nano app"));
    }

    @Override
    public app.reactive.Observable observePackets() {
        return endedStream();
    }

    @Override
    public V1.e_2 availability() {
        return endedStream();
    }

    /**
     * Builds a new instance on each call and invokes onComplete on it before returning it.
     */
    private static t2.b_2 endedStream() {
        t2.b_2 subject = new t2.b_2();
        subject.onComplete();
        return subject;
    }
}
