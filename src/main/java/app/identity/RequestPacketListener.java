/*
 * Holds the state shared by request handling: the times of the last accepted request and
 * capability, the screen-off monitor window, the requester map, the visibility level and the
 * listener's subscriptions. IdentityResponder, RequestEventHandler and RequestResultMapper read
 * and write these fields directly; only the screen state has a setter.
 */
package app.identity;

import app.bluetooth.ListenerStats;
import app.bluetooth.RequestSource;
import app.factory.ComponentFactory;
import app.config.Timing;
import app.connection.ValueAction;
import app.contexthub.ContextHubManager;
import app.device3.ThreadPools;
import app.component.ComponentHolder;
import app.mde.device.VisibilityLevel;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.registry.Registry;
import app.rx.group.DisposableGroup;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class RequestPacketListener {
    /**
     * 20 minutes of screen-off requests with no gap of 1 minute or more trip the monitor; a gap of
     * that length ends the run.
     */
    public static final long MALICIOUS_LIMIT;
    public static final long MALICIOUS_GAP;
    /**
     * Freshness windows for isRequestStale: 20 s with the screen on, 50 s with it off.
     */
    public static final long SCREEN_ON_REQUEST_TIMEOUT;
    public static final long SCREEN_OFF_REQUEST_TIMEOUT;
    public static final long CAPABILITY_TIMEOUT;
    public boolean screenOn;
    public long lastRequestTime;
    public long lastCapabilityTime;
    public long monitorStart;
    public long monitorLast;
    public long monitorElapsed;
    /**
     * Requester entries keyed by address, held in a concurrent map because request results and hub
     * events both update it from background-delivered streams.
     */
    public final ConcurrentHashMap requesters = new ConcurrentHashMap<>(16);
    public DisposableGroup disposables = new DisposableGroup(0);
    /**
     * NO_ONE until start sets the level that RequestResultMapper checks.
     */
    public VisibilityLevel visibility = VisibilityLevel.NO_ONE;
    public final ContextHubManager contextHubManager;
    public final Registry hubClient;
    public final NsdServerRepository clock;
    public final ThreadPools threadPools;
    public final RequestSource requestSource;
    public final ListenerStats stats;
    /** The duplicate cache request packets are logged into. */
    public final bluetooth.ActionCommandCommunicator logger = new bluetooth.ActionCommandCommunicator("RequestPacketListener");

    static {
        TimeUnit unit = TimeUnit.MINUTES;
        MALICIOUS_LIMIT = unit.toMillis(20L);
        MALICIOUS_GAP = unit.toMillis(1L);
        TimeUnit secondsUnit = TimeUnit.SECONDS;
        SCREEN_ON_REQUEST_TIMEOUT = secondsUnit.toMillis(20L);
        SCREEN_OFF_REQUEST_TIMEOUT = secondsUnit.toMillis(50L);
        CAPABILITY_TIMEOUT = Timing.CAPABILITY_TIMEOUT.toMillis();
    }

    public RequestPacketListener(ComponentFactory factory, ServiceContainer services) {
        ComponentHolder holder = (ComponentHolder) factory;
        contextHubManager = holder.contextHubManager();
        hubClient = holder.hubClient();
        clock = holder.clock();
        threadPools = holder.threadPools();
        requestSource = services.requestSource();
        stats = new ListenerStats("RequestPacketListener");
    }

    /**
     * Turning the screen on applies ValueAction tag 5 to each requester. In both directions the
     * monitor is reset, so the next screen-off window starts fresh.
     */
    public final void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
        if (screenOn) {
            requesters.values().forEach(new ValueAction(5));
        }
        monitorStart = 0L;
        monitorLast = 0L;
        monitorElapsed = 0L;
    }
}
