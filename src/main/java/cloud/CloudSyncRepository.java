package cloud;

import app.util.AppLog;

import repository.AppRepositories;

/** Keeps the cloud device lists in sync while open. close ends it; a second close does nothing. */
public final class CloudSyncRepository {
    public final AppRepositories repositories;
    public boolean open = true;

    public CloudSyncRepository(AppRepositories repositories) {
        this.repositories = repositories;
    }

    public synchronized void close() {
        if (open) {
            open = false;
            AppLog.info("CloudSyncRepository", "close", "");
        }
    }
}
