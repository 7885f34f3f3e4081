/*
 * Adds two concurrent maps, each with initial capacity 4, on top of RegistryBase's command manager
 * and service holder. ContinuityAdapter.reset empties both maps and nulls the service in this
 * registry's callbacks holder.
 */
package continuity;

import app.core.ProfileInstallerHelper;
import app.media.SessionListener;
import app.sdk.ContinuityService;
import continuity.core.CommandManager;
import continuity.core.RegistryBase;
import continuity.core.ServiceHolder;

import java.util.concurrent.ConcurrentHashMap;

public final class SessionRegistry extends RegistryBase implements SessionListener, ContinuityService {
    public final ConcurrentHashMap sessionsById = new ConcurrentHashMap(4);
    public final ConcurrentHashMap callbackMap = new ConcurrentHashMap(4);

    public SessionRegistry(CommandManager commandManager, ServiceHolder serviceHolder, ProfileInstallerHelper profileInstallerHelper) {
        super(commandManager, serviceHolder);
    }
}
