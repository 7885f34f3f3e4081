// Stand-in for the continuity SDK's discovery service.
package app.sdk.impl;

import app.sdk.ContinuityService;
import app.sdk.core.ServiceBase;

/** The continuity discovery service: advertisement and discovery commands of a bound client. */
public class DiscoveryServiceImpl extends ServiceBase implements ContinuityService {
    public DiscoveryServiceImpl(Object commandManager) {
        super(commandManager);
    }
}
