package advertise;

import app.util.AppLog;

import repository.AppRepositories;

/** Advertises this phone to nearby peers while open. close ends it; a second close does nothing. */
public final class AdvertiseRepository {
    public final AppRepositories repositories;
    public boolean open = true;

    public AdvertiseRepository(AppRepositories repositories) {
        this.repositories = repositories;
    }

    public synchronized void close() {
        if (open) {
            open = false;
            AppLog.info("AdvertiseRepository", "close", "");
        }
    }
}
