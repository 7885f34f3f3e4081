/*
 * Holds the current RequestHandler in a volatile field so other threads see updates.
 */
package continuity.core;

import continuity.RequestHandler;

public final class ServiceHolder {

    public volatile RequestHandler service;
}
