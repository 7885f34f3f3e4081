package app.sources;

import observers.Observer;

/**
 * A source an observer attaches to.
 */
public interface StreamSource {
    void attach(Observer observer);
}
