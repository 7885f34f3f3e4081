/*
 * Wraps the source in a Link subclass chosen by kind. Every kind keeps Link's once-only
 * termination and disposal and overrides at most onNext, to filter the values or to end the stream
 * early.
 */
package h2;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import java.util.Objects;

/**
 * An observable over one source. kind 0 drops a value equal to the one before it, 1 passes all
 * signals on unchanged (hides the source), 2 passes only the first value and then completes.
 */
public class g_2 extends Stream {
    public final ObservableSource source;
    public final int kind;

    public g_2(ObservableSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        switch (kind) {
            case 0:
                source.subscribe(new Link(observer) {
                    boolean hasLast;
                    Object last;

                    @Override
                    public void onNext(Object value) {
                        // hasLast tells "no value yet" apart from a null last value, so the first
                        // value always passes; e.g. 1, 1, 2, 1 gives 1, 2, 1.
                        if (hasLast && Objects.equals(last, value)) {
                            return;
                        }
                        hasLast = true;
                        last = value;
                        super.onNext(value);
                    }
                });
                return;
            case 2:
                source.subscribe(new Link(observer) {
                    @Override
                    public void onNext(Object value) {
                        if (!done) {
                            // The upstream is disposed before forwarding so no second value can
                            // follow; onComplete then sets done.
                            dispose();
                            super.onNext(value);
                            onComplete();
                        }
                    }
                });
                return;
            default:
                source.subscribe(new Link(observer) {
                });
        }
    }
}
