package location;

import app.util.AppLog;

import repository.AppRepositories;

/** Follows the location setting while open. close ends it; a second close does nothing. */
public final class LocationRepository {
    public final AppRepositories repositories;
    public boolean open = true;

    public LocationRepository(AppRepositories repositories) {
        this.repositories = repositories;
    }

    public synchronized void close() {
        if (open) {
            open = false;
            AppLog.info("LocationRepository", "close", "");
        }
    }
}
