/*
 * Checks the schedulers on two kinds of thread. Main-thread work is driven by advancing
 * Robolectric's paused main Looper in simulated milliseconds, so each case can show nothing
 * running one millisecond before its time and running on the tick it falls due. Executor-backed
 * schedulers and the io scheduler run on real threads, so those cases wait in real time with
 * futures, latches or polling. The last two cases use the Task timeout operator on the main
 * scheduler, checking that the timer leaves the main queue whenever it is no longer needed.
 */
package app.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.functional.ObjectConsumer;
import app.task.AwaitableAction;
import app.task.Task;

import disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reactive.Worker;

import schedulers.Threads;

import sources.ErrorDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main-thread scheduler runs work on the main Looper only when its time has come, and a disposed
 * schedule never runs; executor schedulers run on their executor; a task's timeout fires on its
 * scheduler and dispose cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {

    private static void idle(long millis) {
        // Advances the main Looper clock by this many milliseconds and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean mainQueueEmpty() {
        // A next-scheduled time of zero is taken to mean the main queue holds no pending task.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    @Test
    public void mainSchedulerRunsOnTheMainLooperAfterItsDelayAndNotOnceDisposed() {
        // The holder read first must not find the other half-initialised (the two read each other).
        PlatformScheduler main = MainThreadSchedulers.mainThread;
        // The same scheduler instance must be reachable through all three holders.
        assertNotNull(main);
        assertSame(main, Schedulers.scheduler);
        assertSame(main, Threads.main);

        List<String> ran = new ArrayList<>();
        main.scheduleDirect(() -> ran.add("late"), 100, TimeUnit.MILLISECONDS);
        Disposable cancelled = main.scheduleDirect(() -> ran.add("cancelled"), 50, TimeUnit.MILLISECONDS);
        cancelled.dispose();

        // At 99 ms the 100 ms task is not yet due, while the disposed 50 ms task would already
        // have run had dispose not removed it.
        idle(99);
        assertTrue(ran.isEmpty());
        idle(1);
        assertEquals(List.of("late"), ran);
        assertTrue(cancelled.isDisposed());
    }

    @Test
    public void disposingAHandlerWorkerDropsAllItsPendingWork() {
        Worker worker = MainThreadSchedulers.mainThread.createWorker();
        Worker other = MainThreadSchedulers.mainThread.createWorker();
        List<String> ran = new ArrayList<>();
        worker.schedule(() -> ran.add("a"), 10, TimeUnit.MILLISECONDS);
        worker.schedule(() -> ran.add("b"), 20, TimeUnit.MILLISECONDS);
        other.schedule(() -> ran.add("other"), 20, TimeUnit.MILLISECONDS);

        worker.dispose();
        // Work given to a worker after dispose must not run either, even with zero delay.
        worker.schedule(() -> ran.add("after"), 0, TimeUnit.MILLISECONDS);
        idle(50);

        // Disposing one worker leaves another worker on the same scheduler untouched.
        assertEquals(List.of("other"), ran);
        assertTrue(worker.isDisposed());
    }

    @Test
    public void periodicWorkRepeatsUntilDisposed() {
        AtomicInteger runs = new AtomicInteger();
        Disposable periodic = MainThreadSchedulers.mainThread.schedulePeriodicallyDirect(
                runs::incrementAndGet, 10, 10, TimeUnit.MILLISECONDS);

        // First run at 10 ms, then every 10 ms: 10, 20 and 30 fall within 35 ms, so three runs.
        idle(35);
        assertEquals(3, runs.get());
        periodic.dispose();
        // After dispose, another 100 ms of simulated time adds no run.
        idle(100);
        assertEquals(3, runs.get());
    }

    /** A plain Executor cannot delay: the delay is waited elsewhere, then the work goes to the executor. */
    @Test
    public void plainExecutorSchedulerRunsDelayedWorkOnItsExecutor() throws Exception {
        AtomicInteger handed = new AtomicInteger();
        // Counts each hand-off and runs the command on a new named thread, so the test can see
        // both when and where work arrives.
        Executor executor = command -> {
            handed.incrementAndGet();
            new Thread(command, "plain-executor").start();
        };
        // A plain Executor has no delay of its own, so the 30 ms wait happens before the work is
        // handed over.
        PlatformScheduler scheduler = new PlatformScheduler(1, executor);
        CompletableFuture<String> thread = new CompletableFuture<>();
        CountDownLatch cancelledRan = new CountDownLatch(1);

        scheduler.schedule2(cancelledRan::countDown, 30, TimeUnit.MILLISECONDS).dispose();
        scheduler.schedule2(() -> thread.complete(Thread.currentThread().getName()), 30, TimeUnit.MILLISECONDS);

        assertEquals("plain-executor", thread.get(5, TimeUnit.SECONDS));
        assertFalse(cancelledRan.await(100, TimeUnit.MILLISECONDS));
        // The disposed schedule never reached the executor: one hand-off in total, for the
        // schedule that ran.
        assertEquals(1, handed.get());
    }

    /** A long-lived worker (an observable timeout/debounce) must not keep its fired or cancelled timers. */
    @Test
    public void executorWorkerForgetsItsTimers() throws Exception {
        // Runnable::run executes each command inline on the thread that hands it over.
        Worker worker = new PlatformScheduler(1, (Executor) Runnable::run).createWorker();
        CountDownLatch fired = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            worker.schedule(fired::countDown, 1, TimeUnit.MILLISECONDS);
            // Each hour-long timer is disposed at once; with the 20 short ones fired, the worker's
            // task list must hold neither kind.
            worker.schedule(() -> { }, 1, TimeUnit.HOURS).dispose();
        }

        assertTrue(fired.await(5, TimeUnit.SECONDS));
        List<?> held = (List<?>) ((executors.ExecutorWorker) worker).tasks.resources;
        // The list size is the failure message, so a failure shows how many timers were kept.
        assertTrue(String.valueOf(held.size()), held.isEmpty());
        worker.dispose();
    }

    @Test
    public void taskRunsOnIoAndDeliversOnTheMainLooper() throws Exception {
        CompletableFuture<String> workThread = new CompletableFuture<>();
        List<String> delivered = new ArrayList<>();
        new ErrorDetail(3, (java.util.concurrent.Callable<Object>) () -> {
            workThread.complete(Thread.currentThread().getName());
            return "v";
        }).subscribeOn(Threads.io).observeOn(MainThreadSchedulers.mainThread)
                .then((ObjectConsumer) v -> delivered.add(v + "@" + Thread.currentThread().getName()), null);

        // The callable runs on a thread of the io pool, whose thread names start with this prefix.
        assertTrue(workThread.get(5, TimeUnit.SECONDS).startsWith("RxCachedThreadScheduler-"));
        // The result is posted from the io thread to the main Looper, so each round sleeps in real
        // time and then runs the main queue, for up to 100 rounds of 10 ms.
        for (int i = 0; i < 100 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("v@" + Looper.getMainLooper().getThread().getName()), delivered);
    }

    @Test
    public void timeoutFailsOnItsSchedulerAndDisposeCancelsTheTimer() {
        // Never emits, so only the timeout can end the task.
        AwaitableAction never = emitter -> { };
        List<Object> signals = new ArrayList<>();
        Task timed = new ErrorDetail(1, never).timeout(200, TimeUnit.MILLISECONDS, MainThreadSchedulers.mainThread);
        // Success and error go to the same list; the TimeoutException type tells which one
        // arrived.
        timed.then((ObjectConsumer) signals::add, (ObjectConsumer) signals::add);

        // One millisecond short of 200 nothing has fired; the next millisecond delivers the
        // timeout.
        idle(199);
        assertTrue(signals.isEmpty());
        idle(1);
        assertEquals(1, signals.size());
        assertTrue(signals.get(0) instanceof TimeoutException);

        // Subscribing again starts a new timer; disposing it at once must take that timer off the
        // main queue.
        Disposable second = timed.then((ObjectConsumer) signals::add, (ObjectConsumer) signals::add);
        second.dispose();
        assertTrue(mainQueueEmpty());
        idle(500);
        assertEquals(1, signals.size());
    }

    @Test
    public void resultBeforeTheTimeoutCancelsTheTimer() {
        List<Object> signals = new ArrayList<>();
        Object[] emitter = new Object[1];
        // Keeps the emitter so the test can succeed the task by hand in the middle of the timeout.
        AwaitableAction later = e -> emitter[0] = e;
        new ErrorDetail(1, later).timeout(200, TimeUnit.MILLISECONDS, MainThreadSchedulers.mainThread)
                .then((ObjectConsumer) signals::add, (ObjectConsumer) signals::add);

        idle(100);
        ((emitters.ConnectionEmitter) emitter[0]).onSuccess("in time");
        assertTrue(mainQueueEmpty());
        idle(500);
        assertEquals(List.of("in time"), signals);
    }
}
