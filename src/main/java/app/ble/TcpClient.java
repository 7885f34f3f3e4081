/*
 * Implements ChannelClient over a TCP socket, sharing its state, socket and lock with
 * SocketConnectStep. openChannel runs TaskDispatcher kind 16, hops to the observe scheduler,
 * connects through a SocketConnectStep of kind 0 under TCP_CONNECT_TIMEOUT, and then applies the
 * success and failure steps. createTask and createConnectTask both build a read pipeline around
 * ContextFunction kind 4. sendRequest goes through TaskDispatcher kind 17 with WRITE_TIMEOUT.
 */
package app.ble;

import android.net.ConnectivityManager;

import app.aware.AwareEnvironment;
import channel.ChannelClient;
import channel.StateListener;
import app.channel.TcpEndpoint;
import app.protocol.RequestData;
import app.config.AppConfig;
import app.connection.TaskDispatcher;
import sources.ErrorDetail;
import app.device4.PrivacyMask;
import app.task.Task;
import app.social.ContextFunction;
import app.social.ContinuityCallback;
import app.chain.Chain;
import app.chain.ChainedTask;
import chain.TimeoutTask;
import schedulers.Threads;
import app.text.StringUtils;
import app.util.AppLog;

import auth.AuthStepHandler;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpClient implements ChannelClient {

    public final TcpEndpoint config;
    public final ConnectivityManager connectivity;
    public final AwareEnvironment platform;
    /**
     * Not set in the constructor; it must hold the target before SocketConnectStep connects to it.
     */
    public InetSocketAddress address;
    /**
     * Read and written under lock.
     */
    public Socket socket;
    public StateListener listener;
    /**
     * 0 when new, 1 while connecting, 2 once connected, 4 after the success step, 12 on a failed
     * connect.
     */
    public int state;
    public final String tag;
    public final Object lock;

    @Override
    public final int getState() {
        return this.state;
    }

    /**
     * Each call builds a new read pipeline, and createConnectTask does the same.
     */
    @Override
    public final Task createTask() {
        ContextFunction reader = new ContextFunction(4, this);
        return new ErrorDetail(3, reader);
    }

    @Override
    public final Task openChannel() {
        TcpEndpoint endpoint = this.config;
        // An invalid interface fails before any logging or network work.
        if (!endpoint.iface.isValid()) {
            return StringUtils.failure("invalid tcp socket");
        } else {
            String message = "connect " + endpoint;
            AppLog.info(this.tag, "openChannel", message);

            TaskDispatcher dispatcher = new TaskDispatcher(16, this, endpoint);
            TimeoutTask observed = new ErrorDetail(1, dispatcher).observeOn(Threads.observeScheduler);
            SocketConnectStep connectStep = new SocketConnectStep(this, 0);
            Task chain = new Chain(observed, connectStep, 0);
            AppConfig timeout = AppConfig.TCP_CONNECT_TIMEOUT;
            // TCP_CONNECT_TIMEOUT bounds the whole chain here and also the socket connect inside
            // SocketConnectStep.
            TimeoutTask timed = chain.withTimeout(timeout.timeout, timeout.timeUnit, Threads.ioScheduler);
            SocketConnectStep onConnected = new SocketConnectStep(this, 1);
            // SocketConnectStep kind 1 sets state 4 and calls the listener. Kind 2, attached next,
            // logs the error.
            ChainedTask withState = new ChainedTask(timed, onConnected, 3);
            SocketConnectStep onFailure = new SocketConnectStep(this, 2);
            return new ChainedTask(withState, onFailure, 1);
        }
    }

    @Override
    public final void setListener(StateListener session) {
        this.listener = session;
    }

    /**
     * Unlike BleGattClient.sendRequest, there is no observeOn here, so the result arrives on the
     * scheduler that completes it.
     */
    @Override
    public final Task sendRequest(RequestData request) {
        TaskDispatcher dispatcher = new TaskDispatcher(17, this, request);
        ErrorDetail source = new ErrorDetail(1, dispatcher);
        ContinuityCallback mapper = new ContinuityCallback(24);
        Chain chain = new Chain(source, mapper, 1);
        AppConfig timeout = AppConfig.WRITE_TIMEOUT;
        return chain.withTimeout(timeout.timeout, timeout.timeUnit, Threads.ioScheduler);
    }

    @Override
    public final ErrorDetail createConnectTask() {
        // createTask returns an ErrorDetail, which this cast relies on.
        return (ErrorDetail) this.createTask();
    }

    public TcpClient(TcpEndpoint endpoint, ConnectivityManager connectivity, AwareEnvironment platform) {
        this.lock = new Object();
        // Default listener until setListener replaces it.
        this.listener = new ContinuityCallback(25);
        this.state = 0;

        String maskedId = PrivacyMask.maskDeviceId(endpoint.tag);
        this.tag = "TcpClient(" + maskedId + ")";
        this.config = endpoint;
        this.connectivity = connectivity;
        this.platform = platform;
    }
}
