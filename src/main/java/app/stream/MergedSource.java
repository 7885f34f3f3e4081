/*
 * Subscribes to every source, sharing one CompositeDisposable, one values array and one counter
 * pair across all inner observers. Every callback locks the values array, so the downstream
 * observer is called by one thread at a time. Once disposed, by the first error or by the
 * downstream, later signals are dropped.
 */
package app.stream;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import disposables.CompositeDisposable;
import disposables.Disposable;

import observers.Observer;

/**
 * Subscribes to all sources at once. Without latest it passes every value on; with latest it
 * passes an Object[] of each source's latest value once every source has one. The first error
 * ends it; it completes when all sources have completed.
 */
public final class MergedSource extends Stream {
    public final ObservableSource[] sources;
    public final boolean latest;

    public MergedSource(ObservableSource[] sources, boolean latest) {
        this.sources = sources;
        this.latest = latest;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        CompositeDisposable all = new CompositeDisposable(1);
        observer.onSubscribe(all);
        Object[] values = new Object[sources.length];
        // state[0] counts the sources that have not completed and state[1] the sources with no
        // value yet; with two sources both start at 2.
        int[] state = {sources.length, sources.length};
        // Stops subscribing further sources once disposed, for example when an earlier source
        // failed during its subscribe.
        for (int i = 0; i < sources.length && !all.isDisposed(); i++) {
            int index = i;
            sources[i].subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    all.add(disposable);
                }

                @Override
                public void onNext(Object value) {
                    synchronized (values) {
                        if (all.isDisposed()) {
                            return;
                        }
                        if (!latest) {
                            observer.onNext(value);
                            return;
                        }
                        // A slot is counted only on its first value. With two sources: the first
                        // emits a (state[1] goes from 2 to 1, nothing is sent), the second emits b
                        // (0, sends [a, b]), then the first emits c (sends [c, b]).
                        if (values[index] == null) {
                            state[1]--;
                        }
                        values[index] = value;
                        if (state[1] <= 0) {
                            // A copy is sent, so later updates to values do not change an array
                            // the observer holds.
                            observer.onNext(values.clone());
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    synchronized (values) {
                        if (all.isDisposed()) {
                            return;
                        }
                        // The other sources are cancelled before the error goes down.
                        all.dispose();
                        observer.onError(error);
                    }
                }

                @Override
                public void onComplete() {
                    synchronized (values) {
                        // With state[0] at 2, only the second onComplete reaches zero and
                        // completes the observer.
                        if (!all.isDisposed() && --state[0] == 0) {
                            observer.onComplete();
                        }
                    }
                }
            });
        }
    }
}
