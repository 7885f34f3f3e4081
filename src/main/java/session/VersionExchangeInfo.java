package session;

import java.util.HashMap;

/**
 * The versions the social service agent reported when the session connected: the ids and
 * versions of its two parts (SES, SA), the update state of each service (0: up to date) and
 * the version of each supported feature (0 or missing: not supported).
 */
public final class VersionExchangeInfo {
    public final String sesId;
    public final int sesVersion;
    public final String saId;
    public final int saVersion;
    public final HashMap versions;
    public final HashMap features;

    public VersionExchangeInfo(String sesId, int sesVersion, String saId, int saVersion, HashMap versions, HashMap features) {
        this.sesId = sesId;
        this.sesVersion = sesVersion;
        this.saId = saId;
        this.saVersion = saVersion;
        this.versions = versions;
        this.features = features;
    }
}
