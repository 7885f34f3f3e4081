/*
 * Three functions for an AwareSessionBase, chosen by kind. Kind 0 turns a SessionState into TRUE,
 * or throws the owner's failure reason as an ErrorWithCode. Kind 1 starts the shared attach when
 * the owner has not started yet and otherwise refreshes its state. Any other kind wraps an error
 * together with the configured retry delay. z leaves the retry decision to
 * AwareSessionBase.isNeedRetry.
 */
package app.wifi.aware;

import app.aware.AwareManagerHost;
import app.algorithm.AlgorithmUtils;
import app.config.AppConfig;
import app.error.ErrorCode;
import app.util.ErrorWithCode;

public final class StartFunction implements Y1.f_2, Y1.c_2 {
    public final int kind;

    public final AwareSessionBase owner;

    public StartFunction(AwareSessionBase instance, int kind) {
        this.kind = kind;
        owner = instance;
    }

    @Override
    public Object apply(Object object) {
        switch (kind) {
        case 0: {
                SessionState state = (SessionState) object;
                ErrorCode failureReason = owner.getFailureReason(state);
                if (failureReason != ErrorCode.NONE) {
                    int errorCode = failureReason.code;
                    String message = failureReason.message;
                    throw new ErrorWithCode(message, errorCode);
                }
                return Boolean.TRUE;
            }
        case 1:  {
                // Only a call made in state NONE attaches. The state moves to STARTING first, so
                // any later call takes the else branch.
                if (owner.state == SessionState.NONE) {
                    owner.state = SessionState.STARTING;

                    AwareManagerHost config = owner.platformConfig;
                    // The service name is used as the attach request id, so a second attach under
                    // the same name replaces the first entry in the attach manager's map.
                    String service = owner.getServiceName();

                    // Pre-enable only when every active config asks for it
                    boolean allPreEnabled = true;
                    // With no active configs the flag stays true.
                    for (Object activeConfig : owner.activeConfigs) {
                        if (!((DiscoveryConfig) activeConfig).preEnabled) {
                            allPreEnabled = false;
                            break;
                        }
                    }

                    ((AwareAttachManager) config).attach(service, allPreEnabled, owner.retryHandler);
                } else {
                    owner.updateSessionState();
                }
                return Boolean.TRUE;
            }
        default: {
                Throwable error = (Throwable) object;
                AppConfig retry = AppConfig.awareRetry;
                U1.e_2 scheduler = owner.awareConfig.scheduler();
                d2.c_2 result = AlgorithmUtils.createResult(retry.delay, retry.unit, scheduler);
                h2.l_2 detail = V1.l_2.c(error);
                return new h2.D_2(1, detail, result);
            }
        }
    }

    @Override
    public boolean z(Object object, Object object2) {
        int attempt = (Integer) object;
        Throwable error = (Throwable) object2;
        return AwareSessionBase.isNeedRetry(owner, attempt, error);
    }
}
