/*
 * Single-shot observer that routes a value or an error to a consumer, keeping its upstream handle
 * in the AtomicReference it extends. Each terminal call first sets the reference to DISPOSED. A
 * throwable from a consumer is rethrown only if fatal, and otherwise reported as undeliverable.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import app.bytes.ByteArrayUtils;
import app.connection.CallbackDispatcher;
import app.connection.TaskDispatcher2;
import app.netutil.NetworkUtil;

public final class ConsumerSubscriber extends AtomicReference implements V1.d, W1.b_2 {
   public final TaskDispatcher2 onErrorConsumer;
   public final X.j_2 onCompleteAction;
   public final CallbackDispatcher onNextConsumer;

   @Override
   public final void a() {
      this.lazySet(Z1.a_2.DISPOSED);

      try {
         // The completion action is referenced here only through getClass.
         this.onCompleteAction.getClass();
      } catch (Throwable e) {
         ByteArrayUtils.throwIfFatal(e);
         NetworkUtil.reportUndeliverable(e);
      }
   }

   @Override
   public final void b(W1.b_2 value) {
      Z1.a_2.d(this, value);
   }

   @Override
   public final void c(Object value) {
      // The reference is marked DISPOSED before the consumer runs, so the mark holds even if the
      // consumer throws.
      this.lazySet(Z1.a_2.DISPOSED);

      try {
         this.onNextConsumer.accept(value);
      } catch (Throwable e) {
         ByteArrayUtils.throwIfFatal(e);
         NetworkUtil.reportUndeliverable(e);
      }
   }

   /**
    * The completion action is fixed to a2.c_2.c; only the value and error consumers are supplied.
    */
   public ConsumerSubscriber(CallbackDispatcher consumer1, TaskDispatcher2 consumer2) {
      super();
      this.onCompleteAction = a2.c_2.c;
      this.onNextConsumer = consumer1;
      this.onErrorConsumer = consumer2;
   }

   @Override
   public final void e() {
      Z1.a_2.a(this);
   }

   @Override
   public final boolean f() {
      return Z1.a_2.b((disposables.Disposable)this.get());
   }

   @Override
   public final void onError(Throwable value) {
      this.lazySet(Z1.a_2.DISPOSED);

      try {
         this.onErrorConsumer.accept(value);
      } catch (Throwable inner) {
         ByteArrayUtils.throwIfFatal(inner);
         // When the error consumer itself throws, the original error and the new one are passed
         // together into X1.b_2 and reported.
         NetworkUtil.reportUndeliverable(new X1.b_2(value, inner));
      }
   }
}
