package app.reactive;

import observers.Observer;

/**
 * Anything an observer can subscribe to.
 */
public interface ObservableSource {
    void subscribe(Observer observer);
}
