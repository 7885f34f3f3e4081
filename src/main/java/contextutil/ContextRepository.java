package contextutil;

import android.content.Context;

import repository.AppRepositories;

/**
 * The application context for one use case (kind 3 connect, 4 scan, or a settings source). A
 * closed repository gives no context.
 */
public final class ContextRepository {
    public final AppRepositories repositories;
    public final Object source;
    public volatile boolean closed;

    public ContextRepository(AppRepositories repositories, Object source) {
        this.repositories = repositories;
        this.source = source;
    }

    public Context context() {
        return closed ? null : repositories.context();
    }

    public void close() {
        closed = true;
    }
}
