package app.continuity.discovery;

import app.bluetooth.RequestPacket;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.requester.RequestEntry;
import app.util.AppLog;

import app.reactive.ObservableSource;
import app.task.Task;

/**
 * Helpers of the identity responder's request stream: kind 15 logs a stream error, 16 lets only parsed
 * request packets with an address pass, 17 turns a handled request into the entries to answer
 * (none for RequestEntry.NONE).
 */
public class DiscoveryFunction implements ErrorHandler, Function2, ObjectConsumer {
    public final int kind;

    public DiscoveryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        return value instanceof RequestPacket && ((RequestPacket) value).address != null && ((RequestPacket) value).source != null;
    }

    /** Completes at once without a value. */
    public static final ObservableSource EMPTY = observer -> {
        observer.onSubscribe(disposal.EmptyDisposable.INSTANCE);
        observer.onComplete();
    };

    @Override
    public Object apply(Object value) {
        return value == RequestEntry.NONE ? EMPTY : Task.just(value);
    }

    @Override
    public void accept(Object error) {
        AppLog.error("IdentityResponder", "onError", String.valueOf(error));
    }
}
