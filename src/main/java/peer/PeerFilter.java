package peer;

import factory.DataSources;

import repository.AppRepositories;

/** Selects the peers that the response side may answer. */
public final class PeerFilter {
    public final AppRepositories repositories;
    public final DataSources dataSources;

    public PeerFilter(AppRepositories repositories, DataSources dataSources) {
        this.repositories = repositories;
        this.dataSources = dataSources;
    }
}
