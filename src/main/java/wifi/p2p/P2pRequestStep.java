/*
 * Provides the steps of BroadcastManagerImpl's P2P request flow, selected by mode and each bound
 * to one PeerInfo. Modes 0 and 3 handle errors. Mode 0 retries frequency-specific discovery as a
 * plain startFind unless wifiSupported is set. Mode 3 falls back to discoverP2p, but only on
 * timeouts. Modes 1 and 2 run discoverTask again after the discover or connect delay, and the
 * default mode marks the peer as connecting and starts the session.
 */
package wifi.p2p;

import java.util.concurrent.TimeoutException;

import app.device3.ThreadPools;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.functional.Function2;
import app.wifi.aware.WifiStateManagerImpl;
import broadcast.BroadcastManagerImpl;
import app.aware.AwareEnvironment;
import app.config.AppConfig;
import app.task.Task;

public final class P2pRequestStep implements Function2 {

    public final int mode;
    public final PeerInfo request;
    public final BroadcastManagerImpl context;

    public P2pRequestStep(BroadcastManagerImpl context, PeerInfo request, int mode) {
        this.mode = mode;
        this.context = context;
        this.request = request;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        PeerInfo peerInfo = this.request;
        BroadcastManagerImpl broadcastManagerVar = this.context;
        switch (i) {
            case 0: {
                Throwable th = (Throwable) obj;
                // When wifiSupported is set, the error becomes a code 252 failure and no fallback
                // is tried.
                if (((WifiStateManagerImpl) ((AwareEnvironment) broadcastManagerVar.environment)).settings.wifiSupported) {
                    Task failed = Task.failed(new ErrorWithCode("discoverP2pOnSpecificFrequency fail due to hotspot (" + th.getMessage() + ")", 252));
                    return failed;
                }
                AppLog.error("P2pRequester", "discoverP2pOnSpecificFrequency", "fallback without frequency " + th.getMessage());
                return ((P2pDiscoveryManager) broadcastManagerVar.discovery).startFind(peerInfo, 0);
            }
            case 1: {
                // The Boolean value is never read; only its arrival schedules the next discovery.
                Boolean bool = (Boolean) obj;
                Task discoverTask = broadcastManagerVar.discoverTask(peerInfo);
                AppConfig appConfig = AppConfig.P2P_DISCOVER_DELAY;
                return discoverTask.delay(appConfig.amount, appConfig.unit, ((ThreadPools) broadcastManagerVar.schedulerSource).getDefaultScheduler());
            }
            case 2: {
                Boolean bool = (Boolean) obj;
                Task discoverTask = broadcastManagerVar.discoverTask(peerInfo);
                AppConfig appConfig = AppConfig.P2P_CONNECT_DELAY;
                return discoverTask.delay(appConfig.amount, appConfig.unit, ((ThreadPools) broadcastManagerVar.schedulerSource).getDefaultScheduler());
            }
            case 3: {
                Throwable th = (Throwable) obj;
                // Errors other than TimeoutException propagate unchanged.
                return (!(th instanceof TimeoutException)) ? Task.failed(th) : this.fallbackDiscover(th, peerInfo);
            }
            default: {
                SessionHolder session = (SessionHolder) obj;
                AppLog.debug("P2pRequester", "requestConnect", "CONNECTING " + peerInfo);
                // Changes the PeerInfo shared with the other steps before connectSession runs.
                peerInfo.state = 2;
                return broadcastManagerVar.connectSession(session);
            }
        }
    }

    private Task fallbackDiscover(Throwable th, PeerInfo peerInfo) {
        // Logged as an error even though the flow goes on with discoverP2p.
        AppLog.error("P2pRequester", "requestConnect", "fallback to discoverP2p " + th.getMessage());
        return this.context.discoverP2p(peerInfo);
    }
}
