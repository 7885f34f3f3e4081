package contracts;

import app.mde.device.ConnectionType;

/** Wi-Fi Aware resource limits. */
public interface ResourceLimits extends app.environment.ResourceChecker {
    /** How many more data paths of the type can be opened now. */
    int getAvailableCount(ConnectionType connectionType);
}
