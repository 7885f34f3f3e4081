package V1;

import app.functional.ObjectTriFunction;
import app.task.Task;
import app.task.ZipTask;

import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A task (one result or one error) under its obfuscated names. Sits right below Task, so every
 * concrete task is one of these and the short names below work on all of them.
 */
public abstract class l_2 extends Task {

    /** Succeeds with the value. */
    public static l_2 d(Object value) {
        Objects.requireNonNull(value, "item is null");
        return new h2.l_2(4, value);
    }

    /** Fails with the error. */
    public static h2.l_2 c(Throwable error) {
        Objects.requireNonNull(error, "error is null");
        return new h2.l_2(2, error);
    }

    /** Zips two tasks; the zipper is an ObjectBiFunction. */
    public static l_2 o(Task first, Task second, Object zipper) {
        return new ZipTask(new Task[] {first, second}, zipper);
    }

    /** Zips three tasks; the zipper is a Y1.e_2 or an ObjectTriFunction. */
    public static l_2 n(Task first, Task second, Task third, Object zipper) {
        Object combiner = zipper;
        if (zipper instanceof Y1.e_2) {
            Y1.e_2 function = (Y1.e_2) zipper;
            combiner = (ObjectTriFunction) function::c;
        }
        return new ZipTask(new Task[] {first, second, third}, combiner);
    }

    /** Zips all tasks of the iterable; the zipper gets the Object[] of results. */
    public static l_2 p(Iterable sources, Object zipper) {
        List list = new ArrayList();
        for (Object source : sources) {
            list.add(source);
        }
        return new ZipTask((Task[]) list.toArray(new Task[0]), zipper);
    }

    /** Zips the tasks; the zipper gets the Object[] of results. */
    public static l_2 q(Object zipper, Task... sources) {
        return new ZipTask(sources, zipper);
    }

    /** Subscribes the observer. */
    public final void i(Observer observer) {
        subscribe(observer);
    }

    /** Subscribes to this task on the scheduler. */
    public final i2.j_2 k(ConnectionListenHelper scheduler) {
        return new i2.j_2(this, scheduler, 0);
    }

    /** Delivers the result on the scheduler. */
    public final i2.j_2 e(ConnectionListenHelper scheduler) {
        return new i2.j_2(this, scheduler, 1);
    }

    /** Fails with a TimeoutException when no result comes within the time. */
    public final i2.b_2 l(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new i2.b_2(this, time, unit, scheduler);
    }

    /** Replaces an error with the value. */
    public final h2.D_2 f(Object value) {
        Objects.requireNonNull(value, "item is null");
        return new h2.D_2(4, this, value);
    }

    /** This task as a flowable of its one value. */
    public final b_2 m() {
        Task source = this;
        return new b_2() {
            @Override
            public void subscribeInternal(Observer observer) {
                source.subscribe(observer);
            }
        };
    }

    /** Waits for the result on the calling thread; an error is thrown. */
    public final Object a() {
        CountDownLatch latch = new CountDownLatch(1);
        Object[] result = new Object[2];
        subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object value) {
                result[0] = value;
            }

            @Override
            public void onComplete() {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object value) {
                result[0] = value;
                latch.countDown();
            }

            @Override
            public void onError(Throwable error) {
                result[1] = error;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (result[1] != null) {
            Throwable error = (Throwable) result[1];
            throw error instanceof RuntimeException ? (RuntimeException) error : new IllegalStateException(error);
        }
        return result[0];
    }
}
