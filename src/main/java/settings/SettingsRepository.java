package settings;

import config.SettingsSource;

import repository.AppRepositories;

import subjects.EventSubject;

/** Publishes settings changes on events until closed. */
public final class SettingsRepository implements SettingsSource {
    public final AppRepositories repositories;
    public final Object events = new EventSubject();
    public volatile boolean closed;

    public SettingsRepository(AppRepositories repositories) {
        this.repositories = repositories;
    }

    /** Emits one settings change; nothing is emitted after close. */
    public void publish(Object change) {
        if (!closed) {
            ((EventSubject) events).onNext(change);
        }
    }

    public void close() {
        closed = true;
    }
}
