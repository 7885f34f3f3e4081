package app.reactive;

/**
 * Signals that the queue of an operator overflowed.
 */
@SuppressWarnings("serial")
public final class QueueOverflowException extends RuntimeException {

    /**
     * The message is fixed, and no cause is recorded.
     */
    public QueueOverflowException() {
        super("Queue overflow due to illegal concurrent onNext calls or a bug in an operator");
    }
}
