package app.data;

import app.reactive.Observable;

/**
 * The platform host (NsdServerRepository) as the repositories hold it: system services,
 * receivers, settings and package facts.
 */
public interface DataStore {
    /** Changes of the host's state, as an observable. */
    Observable createFlow();
}
