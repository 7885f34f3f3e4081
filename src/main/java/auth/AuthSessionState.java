package auth;

import android.content.Context;
import android.net.ConnectivityManager;

import app.action.ActionHandler;
import app.auth.AuthFactory;
import app.auth.AuthTypeSelector;
import app.ble.AwareChannelClient;
import app.ble.BleCocClient;
import app.ble.BleExtAdvChannelClient;
import app.ble.BleGattClient;
import app.ble.TcpClient;
import app.ble2.GattClient;
import app.chain.Chain;
import app.connection.TaskDispatcher;
import app.channel.TcpEndpoint;
import app.functional.ObjectConsumer;
import app.mde.device.ConnectionType;
import app.mde.device.ObjectPair;
import app.netutil.ServiceContainer;
import app.nsd.DiscoveryEventConsumer;
import app.numeric.AuthSession;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;
import app.social.ContinuityCallback;
import app.task.Task;
import app.util.AppLog;
import channel.ChannelClient;
import disposables.CompositeDisposable;

import java.io.Closeable;

/**
 * The client side of one authentication run: it opens the channel client that fits the action's
 * endpoint, starts the protocol chosen for the request and exchanges its messages over the
 * channel. AuthRequestManager makes one per run (through SessionSupplier) and fills in tag,
 * request and callback before it starts.
 *
 * <p>The endpoint's mode comes in as the device's BLE mode (0 GATT, 1 L2CAP CoC; 0 after a
 * fallback) and goes out as the transport that was opened, which the retry logic and the result
 * log read: 0 GATT, 1 CoC, 2 TCP over the LAN, 3 Wi-Fi Aware, 4 BLE extended advertising (window).
 */
public final class AuthSessionState implements AuthSession, Closeable {
    public final AuthFactory factory;
    public final AuthTypeSelector selector;
    public final CompositeDisposable disposables = new CompositeDisposable(0);
    public String tag = "AuthSession";
    public ActionHandler request;
    public DiscoveryEventConsumer callback;
    /** The open channel client, null until createAuthTask and after close. */
    public volatile ChannelClient listener;

    public AuthSessionState(AuthFactory factory) {
        this.factory = factory;
        this.selector = new AuthTypeSelector(factory);
    }

    /** Creates the channel client for the action's endpoint; the task opens it. */
    public Task createAuthTask() {
        ChannelClient previous = this.listener;
        if (previous != null) {
            disconnect(previous);
        }
        TcpEndpoint endpoint = this.request.endpoint;
        ChannelClient client = createClient(endpoint);
        this.listener = client;
        AppLog.info(this.tag, "createAuthTask", "mode=" + endpoint.mode);
        return new Chain(client.openChannel(), new AuthErrorMapper(client, 1), 2);
    }

    /**
     * Starts the protocol chosen for the request; the task gives the pair (first request,
     * ProtocolHandler). A failed start falls back once to the request's other method.
     */
    public Task createTask() {
        AuthRequest authRequest = this.request.authRequest;
        ProtocolHandler handler = this.selector.selectAuthType(authRequest);
        Chain started = new Chain(handler.startAuthentication(authRequest), new AuthContextFactory(handler, 0), 1);
        return new Chain(started, new TaskDispatcher(21, this, authRequest), 2);
    }

    /**
     * Sends the pair's request, lets the protocol verify the answer (sending its next request when
     * it needs one) and handle the last answer; the task gives the AuthState.
     */
    public Task prepare(ObjectPair pair) {
        ChannelClient client = this.listener;
        Task response = new Chain(Task.just(pair.first), new AuthErrorMapper(client, 0), 0);
        response = new Chain(response, new AuthErrorMapper(client, 1), 2);
        Task verified = new Chain(response, new AuthStepMapper(this, pair, 0), 0);
        return new Chain(verified, new AuthStepMapper(this, pair, 1), 0);
    }

    /** Ends the run: pending work is disposed and the channel is closed. */
    @Override
    public void close() {
        this.disposables.dispose();
        ChannelClient client = this.listener;
        this.listener = null;
        if (client != null) {
            disconnect(client);
        }
    }

    private void disconnect(ChannelClient client) {
        ObjectConsumer closed = value -> AppLog.debug(this.tag, "close", "closed " + value);
        client.createTask().then(closed, new ContinuityCallback(26));
    }

    /**
     * Picks the transport from the endpoint's flags (a failed transport's flag is cleared before the
     * retry) and records it as the endpoint's and the request's mode.
     */
    private ChannelClient createClient(TcpEndpoint endpoint) {
        AuthFactory f = this.factory;
        int mode;
        ChannelClient client;
        if (endpoint.windowEnabled && endpoint.bleEnabled) {
            mode = 4;
            client = new BleExtAdvChannelClient(endpoint, f.cacheStore);
        } else if (endpoint.lanEnabled || endpoint.connectionType == ConnectionType.LAN && endpoint.lanInfo.isAvailable()) {
            mode = 2;
            ConnectivityManager connectivity = (ConnectivityManager) f.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            client = new TcpClient(endpoint, connectivity, ((ServiceContainer) f.components).getAwareEnvironment());
        } else if (endpoint.awareEnabled && endpoint.directEnabled) {
            mode = 3;
            client = new AwareChannelClient(endpoint, f.logger);
        } else if (endpoint.mode == 1 && endpoint.psm != 0) {
            mode = 1;
            client = new BleCocClient(f.context, f.pinStore, endpoint);
        } else {
            mode = 0;
            client = new BleGattClient(new GattClient(f.context, f.pinStore.getBluetoothAdapter(), endpoint.name), endpoint);
        }
        endpoint.mode = mode;
        this.request.authRequest.mode = mode;
        return client;
    }
}
