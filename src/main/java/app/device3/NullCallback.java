package app.device3;

import app.core.Callback;
import app.repository.MoseyProvider;

/**
 * Stands in for the companion settings provider when the companion app is not installed: every
 * config check passes at once, and the settings never change (contacts sharing stays off).
 */
public final class NullCallback implements Callback, MoseyProvider {
    private final app.state.BooleanStateHolder changes = new app.state.BooleanStateHolder();

    @Override
    public app.chain.TaskStep fetch(app.config.AppConfig key) {
        return (app.chain.TaskStep) app.task.Task.just(Boolean.TRUE);
    }

    @Override
    public app.reactive.Observable observe() {
        return this.changes;
    }

    @Override
    public Boolean getContactsAllowed() {
        return Boolean.FALSE;
    }
}
