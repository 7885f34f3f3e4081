/*
 * Handles errors for P2P discovery tasks (mode 0) and connection tasks (any other mode). When the
 * environment's settings report wifiSupported, both modes fail with code 252. Otherwise a
 * discovery error is logged and turned into success, so peer observation carries on. A connection
 * error still fails, but a timeout first cancels the pending connect and then yields a failure
 * paired with the configured retry delay.
 */
package wifi.p2p;

import java.util.concurrent.TimeoutException;

import app.device3.ThreadPools;
import app.functional.Function2;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.wifi.aware.WifiStateManagerImpl;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import sources.DelayedTask;
import app.aware.AwareEnvironment;
import app.config.AppConfig;
import app.task.Task;

public final class P2pFailureHandler implements Function2 {
    public final int mode;
    public final BroadcastManagerImpl context;

    public P2pFailureHandler(BroadcastManagerImpl context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        BroadcastManagerImpl broadcastManagerVar = this.context;
        Throwable th = (Throwable) obj;
        if (i == 0) {
            return (!((WifiStateManagerImpl) ((AwareEnvironment) broadcastManagerVar.environment)).settings.wifiSupported) ? this.observeP2p(th) : Task.failed(new ErrorWithCode("discoverP2p fail due to hotspot (" + th.getMessage() + ")", 252));
        }
        return (!((WifiStateManagerImpl) ((AwareEnvironment) broadcastManagerVar.environment)).settings.wifiSupported) ? this.retryOnTimeout(th) : Task.failed(new ErrorWithCode("connectP2p fail due to hotspot (" + th.getMessage() + ")", 252));
    }

    private Task observeP2p(Throwable th) {
        AppLog.error("P2pRequester", "discoverP2p", "observe peers regardless of " + th.getMessage());
        return Task.succeeded(Boolean.TRUE);
    }

    private Task retryOnTimeout(Throwable th) {
        // Only a TimeoutException takes the cancel-and-delay path; every other error is passed
        // through unchanged.
        if (!(th instanceof TimeoutException)) {
            return Task.failed(th);
        }
        ((P2pInterface) this.context.p2pInterface).cancelConnect();
        AppConfig appConfig = AppConfig.P2P_RETRY_OPERATION_DELAY;
        // cancelConnect has already been called by this point; the delay comes from
        // P2P_RETRY_OPERATION_DELAY on the default scheduler.
        return new DelayedTask(1, Task.failed(th), AlgorithmUtils.timerDelay(appConfig.amount, appConfig.unit, ((ThreadPools) this.context.schedulerSource).getDefaultScheduler()));
    }
}
