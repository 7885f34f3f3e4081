/*
 * Untyped one-argument callback, implemented by ActionHandler and ResultConsumer here.
 */
package app.functional;

public interface ObjectConsumer {
   void accept(Object value);
}
