package V1;

import app.reactive.Observable;
import app.reactive.ObservableSource;
import app.rx.core.Stream;

import disposables.CompositeDisposable;
import disposables.Disposable;

import observers.Observer;

import reactive.ConnectionListenHelper;
import reactive.Worker;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An observable under its obfuscated names: the top of the observable line (Observable extends
 * it), so every concrete observable is one of these and the short names below work on all of them.
 */
public abstract class e_2 implements ObservableSource {

    @Override
    public abstract void subscribe(Observer observer);

    /** Subscribes the observer. */
    public final void j(Observer observer) {
        subscribe(observer);
    }

    /** Passes a value only after the time has passed without a newer one. */
    public final e_2 c(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return ((Observable) this).debounce(time, unit, scheduler);
    }

    /** Delivers the signals on a worker of the scheduler. */
    public final h2.A_2 h(ConnectionListenHelper scheduler) {
        return new h2.A_2((Observable) this, scheduler);
    }

    /** Fails with a TimeoutException when the time passes without a value. */
    public final e_2 l(long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        return ((Observable) this).timeout(time, unit, scheduler);
    }

    /** A task of the first value; an empty source fails with NoSuchElementException. */
    public final h2.D_2 i() {
        return new h2.D_2(0, this, null);
    }

    /** Emits 0, 1, 2... on the scheduler: the first after initialDelay, then one every period. */
    public static e_2 f(long initialDelay, long period, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new Stream() {
            @Override
            public void subscribeInternal(Observer observer) {
                Worker worker = scheduler.createWorker();
                observer.onSubscribe(worker);
                Runnable tick = new Runnable() {
                    long count;

                    @Override
                    public void run() {
                        if (!worker.isDisposed()) {
                            observer.onNext(count++);
                            worker.schedule(this, period, unit);
                        }
                    }
                };
                worker.schedule(tick, initialDelay, unit);
            }
        };
    }

    /** Passes on the values of both sources; completes when both completed, fails on the first error. */
    public static e_2 g(ObservableSource first, ObservableSource second) {
        return new Stream() {
            @Override
            public void subscribeInternal(Observer observer) {
                CompositeDisposable all = new CompositeDisposable(1);
                observer.onSubscribe(all);
                AtomicInteger remaining = new AtomicInteger(2);
                AtomicBoolean done = new AtomicBoolean();
                Observer inner = new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        all.add(disposable);
                    }

                    @Override
                    public void onNext(Object value) {
                        synchronized (all) {
                            if (!done.get()) {
                                observer.onNext(value);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        synchronized (all) {
                            if (done.compareAndSet(false, true)) {
                                all.dispose();
                                observer.onError(error);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        synchronized (all) {
                            if (remaining.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                                observer.onComplete();
                            }
                        }
                    }
                };
                first.subscribe(inner);
                second.subscribe(inner);
            }
        };
    }
}
