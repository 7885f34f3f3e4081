/*
 * Subscribes small tasks and checks what reaches one shared list. The tasks are built from a
 * counting callable, constant and failing tasks, and actions that capture their emitter. run
 * attaches the same consumer for success and error, so each test compares one ordered list that
 * mixes values and Throwables. counted increments calls on every run of its source, which makes
 * per-subscriber execution and retry counts visible. JUnit creates a fresh instance per test
 * method, so both fields start empty. Main-thread timers fire only when the test advances
 * Robolectric's main Looper.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.chain.Chain;
import app.device3.ScreenOnRepository;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.nsd.NsdServerRepository;
import app.scheduling.MainThreadSchedulers;

import disposables.Disposable;

import emitters.ConnectionEmitter;

import internal.Predicates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sources.DelayedTask;
import sources.ErrorDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task and subject contracts the jobs' pipelines rest on: a task runs its source once per
 * subscriber, map/flatMap/zip transform, errors reach onError unless a resume kind resumes, dispose
 * reaches the source and stops delivery, observable retry resubscribes, and a subject delivers only to
 * the observers subscribed at that moment.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskContractTest {

    /**
     * Counts runs of the counted source's callable across every subscription within one test.
     */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Receives successes and errors in arrival order.
     */
    private final List<Object> signals = new ArrayList<>();

    private List<Object> run(Task task) {
        task.then((ObjectConsumer) signals::add, (ObjectConsumer) signals::add);
        return signals;
    }

    /** A fromCallable source that fails with the given error on its first failures calls. */
    private Task counted(int failures, RuntimeException error) {
        // With failures at 0 the throw is never reached and error may be null, so the n-th run
        // yields n.
        return new ErrorDetail(3, (Callable<Object>) () -> {
            if (calls.incrementAndGet() <= failures) {
                throw error;
            }
            return calls.get();
        });
    }

    @Test
    public void eachSubscriberRunsTheSourceOnceThroughMapAndFlatMap() {
        // First subscription: call 1, then 1*10 = 10, then 10+1 = 11; the second gives 2, 20, 21,
        // which shows the source runs again for each subscriber instead of being cached.
        Task task = counted(0, null).map((Function2) v -> (Integer) v * 10)
                .flatMap((Function2) v -> Task.just((Integer) v + 1));

        run(task);
        run(task);

        assertEquals(List.of(11, 21), signals);
        assertEquals(2, calls.get());
    }

    @Test
    public void zipCombinesResultsAndAFailureDisposesTheOtherSource() {
        ObjectBiFunction plus = (a, b) -> a + "+" + b;
        // Holds the emitter of an action that never signals, so the test can check that zip
        // disposed it.
        ConnectionEmitter[] pending = new ConnectionEmitter[1];
        IllegalStateException boom = new IllegalStateException("boom");

        // Both sides give 1 (the counted source's first call), so plus yields "1+1".
        run(Task.zip(Task.just(1), counted(0, null), plus));
        // The error side fails while the other side is still pending, so zip must deliver boom and
        // dispose the pending emitter.
        run(Task.zip(new ErrorDetail(1, (AwaitableAction) e -> pending[0] = e), Task.error(boom), plus));

        assertEquals(List.of("1+1", boom), signals);
        assertTrue(pending[0].isDisposed());
    }

    @Test
    public void errorsSkipMappersAndResumeKindsResume() {
        IllegalStateException boom = new IllegalStateException("boom");
        List<Object> seen = new ArrayList<>();

        // map is skipped on error; doOnError records boom once and lets it continue to signals.
        run(Task.error(boom).map((Function2) v -> "not called").doOnError((ObjectConsumer) seen::add));
        // A mapper that throws becomes an error signal carrying the same exception.
        run(Task.just(1).map((Function2) v -> {
            throw boom;
        }));
        run(Task.error(boom).onErrorReturn("fallback"));
        // The error is turned into a 50 ms main-thread timer, so nothing from this run arrives
        // until the Looper is advanced; hence only three signals at the next assertion.
        run(new Chain(Task.error(boom), (Function2) e -> DelayedTask.timer(50, TimeUnit.MILLISECONDS,
                MainThreadSchedulers.mainThread), 2));
        assertEquals(List.of(boom, boom, "fallback"), signals);

        // Running the main Looper 50 ms ahead fires the timer, whose value 0L is appended after
        // the first three signals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(List.of(boom, boom, "fallback", 0L), signals);
        // Only the first run had doOnError, so it saw boom once.
        assertEquals(List.of(boom), seen);
    }

    @Test
    public void disposeReachesTheSourceAndStopsDelivery() {
        ConnectionEmitter[] emitter = new ConnectionEmitter[1];
        Task task = new ErrorDetail(1, (AwaitableAction) e -> emitter[0] = e).map((Function2) v -> v)
                .flatMap((Function2) Task::just);
        // The subscription handle sits at the end of the map and flatMap chain, so disposing it
        // must travel back through both operators to the source emitter.
        Disposable subscription = task.then((ObjectConsumer) signals::add, (ObjectConsumer) signals::add);

        subscription.dispose();
        // A success sent after dispose must be dropped; signals staying empty shows it was.
        emitter[0].onSuccess("late");

        assertTrue(emitter[0].isDisposed());
        assertTrue(signals.isEmpty());
    }

    /** DeviceCapabilities.loadSequenceId's form: l(timeout on computation).f(-1).a() blocks for the answer. */
    @Test
    public void blockingTimeoutFallsBackToTheDefault() {
        AwaitableAction silent = e -> { };
        // Calls onSuccess at subscription, well inside 50 ms, so 5 comes back; the silent action
        // never signals, so the expected result is the -1 default.
        AwaitableAction answers = e -> e.onSuccess(5);

        assertEquals(-1, new h2.l_2(1, silent).l(50, TimeUnit.MILLISECONDS, s2.f_2.b).f(-1).a());
        assertEquals(5, new h2.l_2(1, answers).l(50, TimeUnit.MILLISECONDS, s2.f_2.b).f(-1).a());
    }

    /** TaskDispatcher retries a P2P step as toStream().retry(3, ALWAYS_TRUE). */
    @Test
    public void observableRetryResubscribesAtMostTheGivenTimes() {
        IllegalStateException busy = new IllegalStateException("busy");

        // Calls 1 and 2 throw busy and call 3 returns 3, so two resubscriptions deliver 3.
        run(counted(2, busy).toStream().retry(3L, Predicates.ALWAYS_TRUE).toTask());
        assertEquals(List.of(3), signals);

        // Resets the counter but keeps signals, so the second run's result is appended after 3.
        calls.set(0);
        run(counted(10, busy).toStream().retry(3L, Predicates.ALWAYS_TRUE).toTask());
        assertEquals(List.of(3, busy), signals);
        // Every call fails: the first subscription plus 3 retries make 4 calls, then busy is
        // delivered.
        assertEquals(4, calls.get());
    }

    /** ScreenOnRepository publishes its active flag through a subject on screen broadcasts. */
    @Test
    public void subjectDeliversOnlyToCurrentSubscribers() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenOnRepository screen = new ScreenOnRepository(new NsdServerRepository(context));
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();

        // Subscribed before the screen-off broadcast, so it receives false.
        Disposable a = screen.activeMessenger.subscribe((ObjectConsumer) first::add, (ObjectConsumer) first::add);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main Looper so the broadcast reaches the receiver before the second subscriber
        // joins.
        shadowOf(Looper.getMainLooper()).idle();
        // Subscribes after false was published; the assertions show no replay, so it sees only
        // true.
        screen.activeMessenger.subscribe((ObjectConsumer) second::add, (ObjectConsumer) second::add);
        // Disposed before screen-on, so first never gets true.
        a.dispose();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        screen.close();

        assertEquals(List.of(false), first);
        assertEquals(List.of(true), second);
    }
}
