package advertise;

import api.base.ApiHost;
import app.advertising.PayloadSource;
import app.factory.ComponentFactory;
import payload.DiscoveryPayload;

/**
 * The NSD requester's host: knows this device's own advertised service name (taken from the
 * factory's responder once it registered) so that discovery skips it.
 */
public final class NsdAdvertiser extends DiscoveryPayload implements PayloadSource, ApiHost {
    public final ComponentFactory settings;
    public String ownServiceName = "";

    public NsdAdvertiser(ComponentFactory settings) {
        this.settings = settings;
    }
}
