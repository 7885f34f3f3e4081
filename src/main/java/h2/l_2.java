package h2;

import chain.DelayedChain;

import observers.Observer;

import sources.ErrorDetail;

/**
 * A task made from one value, with ErrorDetail's kinds: 1 created by an AwaitableAction or V1.o_2,
 * 2 fails with the throwable, 3 the result of a Callable, 4 succeeds with the value.
 */
public final class l_2 extends DelayedChain {
    public final int kind;
    public final Object value;

    public l_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        new ErrorDetail(kind, value).subscribe(observer);
    }
}
