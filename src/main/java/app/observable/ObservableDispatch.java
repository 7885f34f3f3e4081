/*
 * Implements several Observable variants in one class, choosing by kind how a subscriber is
 * attached to input. Kinds 0 to 2 wrap the observer in a ConsumerObserver built with a mode and
 * the function, hand it to onSubscribe, then attach it to the input source; kind 3 and any other
 * value treat function as a mapper from input to an ObservableSource and subscribe the observer to
 * the result.
 */
package app.observable;

import app.bytes.ByteArrayUtils;
import app.core.AttachAction;
import disposal.EmptyDisposable;
import app.functional.Function2;
import component.ValueSupplier;
import observers.ConsumerObserver;
import sources.EventSource;
import app.operators.ValueDisposable;
import app.reactive.Observable;
import app.reactive.ObservableSource;
import observers.Observer;
import app.task.Task;
import app.social.TaskResultHandler;
import app.sources.StreamSource;

import java.util.Objects;

public final class ObservableDispatch extends Observable {

    /**
     * Selects the branch in subscribeInternal; input and function must have the types that branch
     * casts them to, or a ClassCastException is thrown.
     */
    public final int kind;
    public final Object input;
    public final Object function;

    public ObservableDispatch(int kind, Object input, Object function) {
        this.kind = kind;
        this.input = input;
        this.function = function;
    }

    @Override
    public final void subscribeInternal(Observer observer) {
        switch (kind) {
            case 0: {
                ConsumerObserver streamObserver = new ConsumerObserver(2, observer, (EventSource) function);
                // onSubscribe is called before the source is attached so that the observer holds
                // its disposable before any event can arrive.
                observer.onSubscribe(streamObserver);
                ((StreamSource) input).attach(streamObserver);
                return;
            }
            case 1: {
                ConsumerObserver holderObserver = new ConsumerObserver(3, observer, (TaskResultHandler) function);
                observer.onSubscribe(holderObserver);
                AttachAction th = (AttachAction) input;
                th.subscribeActual(holderObserver);
                return;
            }
            case 2: {
                ConsumerObserver taskObserver = new ConsumerObserver(4, observer, (Function2) function);
                observer.onSubscribe(taskObserver);
                Task task = (Task) input;
                task.observe(taskObserver);
                return;
            }
            case 3:
            default: {
                ObservableSource source;
                try {
                    Function2 mapper = (Function2) function;
                    Object mapped = mapper.apply(input);
                    // A null result throws here and is caught below, so the observer gets
                    // onSubscribe with an empty disposable followed by onError.
                    Objects.requireNonNull(mapped, "The mapper returned a null ObservableSource");
                    source = (ObservableSource) mapped;
                } catch (Throwable t) {
                    ByteArrayUtils.reportError(t);
                    observer.onSubscribe(EmptyDisposable.INSTANCE);
                    observer.onError(t);
                    return;
                }

                // A ValueSupplier is read at once instead of subscribed to: a null value completes
                // the observer with nothing emitted, and a non-null one is wrapped in a
                // ValueDisposable that is passed to onSubscribe and then run.
                if (source instanceof ValueSupplier) {
                    ValueSupplier scalar = (ValueSupplier) source;
                    Object value;
                    try {
                        value = scalar.get();
                    } catch (Throwable t) {
                        ByteArrayUtils.reportError(t);
                        observer.onSubscribe(EmptyDisposable.INSTANCE);
                        observer.onError(t);
                        return;
                    }
                    if (value == null) {
                        observer.onSubscribe(EmptyDisposable.INSTANCE);
                        observer.onComplete();
                    } else {
                        ValueDisposable singleDisposable = new ValueDisposable(observer, value);
                        observer.onSubscribe(singleDisposable);
                        singleDisposable.run();
                    }
                } else {
                    // Any other source must be an Observable; this cast is outside the try, so a
                    // mismatch propagates to the caller instead of reaching onError.
                    Observable source1 = (Observable) source;
                    source1.subscribe(observer);
                }
                return;
            }
        }
    }
}
