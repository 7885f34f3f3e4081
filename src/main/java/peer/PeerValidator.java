package peer;

import factory.DataSources;

import repository.AppRepositories;

/** Validates a requesting peer; filter decides first whether it is considered at all. */
public final class PeerValidator {
    public final AppRepositories repositories;
    public final DataSources dataSources;
    public final PeerFilter filter;

    public PeerValidator(AppRepositories repositories, DataSources dataSources, PeerFilter filter) {
        this.repositories = repositories;
        this.dataSources = dataSources;
        this.filter = filter;
    }
}
