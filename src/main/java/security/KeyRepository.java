package security;

import repository.AppRepositories;

/**
 * Where the connection service's BLE connector gets its keys: the process-wide repositories
 * (their container holds the peer token store).
 */
public final class KeyRepository {
    public final AppRepositories repositories;

    public KeyRepository(AppRepositories repositories) {
        this.repositories = repositories;
    }
}
