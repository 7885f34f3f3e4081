package app.task.stream;

import app.reactive.ObservableSource;
import app.tasks.RetryTask;

/**
 * RetryTask under the name some callers use: kind 1 maps every value, build() is the task of the
 * first mapped value.
 */
public final class ResultMapper extends RetryTask {

    public ResultMapper(ObservableSource source, Object function, int kind) {
        super(source, function, kind);
    }
}
