package app.rx.functions;

import app.functional.ObjectConsumer;

/**
 * A value callback; operators call it through ObjectConsumer.accept.
 */
public interface ValueConsumer extends ObjectConsumer {
}
