package policy;

import factory.DataSources;

import repository.AppRepositories;

/** Decides the connection policy for a peer from the repositories and data sources. */
public final class PolicyUseCase {
    public final AppRepositories repositories;
    public final DataSources dataSources;

    public PolicyUseCase(AppRepositories repositories, DataSources dataSources) {
        this.repositories = repositories;
        this.dataSources = dataSources;
    }
}
