/*
 * Handles the outcome of starting discovery for one DiscoveryConfig. Kind 0 records the config in
 * the owner's active set and logs the owner's state, request count and session. Any other kind
 * logs the error and releases that config.
 */
package app.wifi.aware;

import app.util.AppLog;

import java.util.HashSet;

public final class StartResultHandler implements Y1.d {
    public final int kind;
    public final DiscoveryConfig serviceConfig;
    public final AwareSessionBase owner;

    public StartResultHandler(AwareSessionBase instance, DiscoveryConfig config, int kind) {
        this.kind = kind;
        serviceConfig = config;
        owner = instance;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0: {
                HashSet<DiscoveryConfig> activeConfigs = owner.activeConfigs;
                // HashSet.add keeps an equal config already present, so a config with the same
                // service name but a different pre-enable flag is not stored.
                activeConfigs.add(this.serviceConfig);
                AppLog.i(owner.logTag, "start",
                        new StringBuilder().append(owner.state).append(", requests=").append(activeConfigs.size())
                                .append(", ").append(serviceConfig)
                                .append(owner.discoverySession != null ? ", DiscoverySession@" + owner.discoverySession.hashCode() : "")
                                .toString());
                return;
            }
            default: {
                Throwable error = (Throwable) object;
                AppLog.exception(owner.logTag, "start", error);
                owner.releaseSession(serviceConfig);
                return;
            }
        }
    }
}
