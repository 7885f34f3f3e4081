package analytics;

import agreement.AgreementCheck;
import app.config.TrackerConfig;
import config.EventConfig;

/** The setting log's tracker settings and the user's agreement to diagnostic logs. */
public final class LogContext extends TrackerConfig implements EventConfig {
    public final AgreementCheck agreement;

    public LogContext(String version, int mode, AgreementCheck agreement) {
        super(version, mode);
        this.agreement = agreement;
    }
}
