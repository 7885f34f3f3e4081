// Stand-in for the account and social service SDK's buddy (and sync) API client.
package buddy;

import app.service.ServiceClient;
import social.connection.ServiceConnector;

/** The buddy API client: buddy info, certificate sharing sync. */
public class BuddyServiceClient extends ServiceClient {
    public BuddyServiceClient(ServiceConnector session, String name) {
        super(session, name);
    }

    @Override
    public String[] getServiceNames() {
        return new String[]{"BuddyService"};
    }
}
