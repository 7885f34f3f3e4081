package observers;

import app.netutil.NetworkUtil;
import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.task.Fns;

import disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An observer built from callbacks; it is also the disposable that cancels the subscription.
 * kind 0: (error consumer, action) — the action runs when the source succeeds or completes;
 * kind 1: (value consumer, error consumer) — the consumer gets each value or the task's result;
 * kind 2: (downstream observer, mapper) — forwards every signal, mapping values when the mapper is
 * a function; kinds 3 and 4: (downstream observer, mapper) — the one result is mapped to an
 * observable or task whose signals then go to the downstream observer (an empty source completes).
 * For kinds 2 to 4 the caller hands this observer to the downstream's onSubscribe itself.
 */
public class ConsumerObserver extends AtomicReference implements app.rx.SingleObserver, Disposable {
    public final int kind;
    public final Object first;
    public final Object second;
    public boolean done;

    public ConsumerObserver(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /** A value consumer with an error consumer (kind 1). */
    public ConsumerObserver(Object onNext, Object onError) {
        this(1, onNext, onError);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        ResourceReleaser.setOnce(this, disposable);
    }

    @Override
    public void onNext(Object value) {
        if (done || isDisposed()) {
            return;
        }
        try {
            switch (kind) {
                case 0:
                    return;
                case 1:
                    Fns.accept(first, value);
                    return;
                case 2:
                    ((Observer) first).onNext(second instanceof app.functional.Function2 ? Fns.apply(second, value) : value);
                    return;
                default:
                    done = true;
                    Object next = Fns.apply(second, value);
                    if (next == null) {
                        throw new NullPointerException("The mapper returned a null source");
                    }
                    ((ObservableSource) next).subscribe(new Inner());
            }
        } catch (Throwable e) {
            dispose();
            done = false;
            onError(e);
        }
    }

    @Override
    public void onSuccess(Object value) {
        if (kind == 0) {
            onComplete();
            return;
        }
        onNext(value);
        if (kind == 1) {
            lazySet(ResourceReleaser.DISPOSED);
        } else if (kind == 2) {
            onComplete();
        }
    }

    @Override
    public void onError(Throwable error) {
        if (done) {
            NetworkUtil.reportUndeliverable(error);
            return;
        }
        done = true;
        if (kind >= 2) {
            ((Observer) first).onError(error);
            return;
        }
        lazySet(ResourceReleaser.DISPOSED);
        try {
            Fns.accept(kind == 0 ? first : second, error);
        } catch (Throwable e) {
            NetworkUtil.reportUndeliverable(e);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        switch (kind) {
            case 0:
                lazySet(ResourceReleaser.DISPOSED);
                try {
                    Fns.run(second);
                } catch (Throwable e) {
                    NetworkUtil.reportUndeliverable(e);
                }
                return;
            case 1:
                lazySet(ResourceReleaser.DISPOSED);
                return;
            default:
                ((Observer) first).onComplete();
        }
    }

    @Override
    public void dispose() {
        ResourceReleaser.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return ResourceReleaser.isDisposed((Disposable) get());
    }

    /** Receives the signals of the source a kind 3 or 4 mapper returned. */
    final class Inner implements Observer {
        @Override
        public void onSubscribe(Disposable disposable) {
            ResourceReleaser.replace(ConsumerObserver.this, disposable);
        }

        @Override
        public void onNext(Object value) {
            ((Observer) first).onNext(value);
        }

        @Override
        public void onSuccess(Object value) {
            ((Observer) first).onNext(value);
            onComplete();
        }

        @Override
        public void onError(Throwable error) {
            ((Observer) first).onError(error);
        }

        @Override
        public void onComplete() {
            ((Observer) first).onComplete();
        }
    }
}
