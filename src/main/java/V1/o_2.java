/*
 * Lets a task body written against i2.a_2 serve as an AwaitableAction: subscribe passes the
 * emitter straight to b when it already is an i2.a_2, else wraps it.
 */
package V1;

import app.task.AwaitableAction;

import disposables.Disposable;

import emitters.ConnectionEmitter;

/** The body of a created task under its obfuscated name: b(emitter) is called once per subscription. */
public interface o_2 extends AwaitableAction {
    void b(i2.a_2 emitter);

    @Override
    default void subscribe(ConnectionEmitter emitter) {
        if (emitter instanceof i2.a_2) {
            b((i2.a_2) emitter);
            return;
        }
        // The wrapper holds no state: success, error, the disposable and the disposed check all go
        // straight to the original emitter.
        b(new i2.a_2() {
            @Override
            public void onSuccess(Object value) {
                emitter.onSuccess(value);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void setDisposable(Disposable disposable) {
                emitter.setDisposable(disposable);
            }

            @Override
            public boolean isDisposed() {
                return emitter.isDisposed();
            }
        });
    }
}
