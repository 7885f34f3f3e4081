package app.tasks;

import app.reactive.ObservableSource;

import source.MappedSource;

import sources.DelayedTask;

/**
 * An observable operator with one function under the name some callers use; kind 1 maps every
 * value through the function. build() is the task of its first value.
 */
public class RetryTask extends MappedSource {

    public RetryTask(ObservableSource source, Object function, int kind) {
        super(source, function, kind == 1 ? 0 : kind);
    }

    public DelayedTask build() {
        return toTask();
    }
}
