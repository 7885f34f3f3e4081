/*
 * Carries out several steps of one session's authentication chain, with the step number choosing
 * the role. As a consumer, it installs a step-4 instance as the channel client's state listener.
 * As a state listener, it reports failing channel states through the session callback. As a
 * function, it prepares the next task or recovers from a coded error. Recovery retries after the
 * error logged as SHARED_KEY_FAIL when the request's method is not a pre-shared key, and retries
 * with a delay after the one logged as TARGET_BUSY. All other errors stay failures.
 */
package auth;

import app.util.AppLog;
import app.util.ErrorWithCode;
import app.action.ActionHandler;
import app.protocol.AuthRequest;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.config.AppConfig;
import sources.DelayedTask;
import app.error.ErrorCode;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.ble.FunctionAdapter;
import app.mde.device.AuthMethod;
import app.mde.device.AuthState;
import app.mde.device.ObjectPair;
import app.nsd.DiscoveryEventConsumer;
import app.result.ErrorResult;
import app.algorithm.AlgorithmUtils;
import channel.StateListener;
import app.channel.TcpEndpoint;
import channel.ChannelClient;
import schedulers.Threads;
import app.task.Task;
import disposables.Disposable;

public final class AuthStepHandler implements ObjectConsumer, Function2, StateListener {
	public final int step;
	public final AuthSessionState manager;

	public AuthStepHandler(AuthSessionState manager, int step) {
		this.step = step;
		this.manager = manager;
	}

	@Override
	public void onState(int state) {
		// States 0 to 6 and unlisted values are not errors, while 11 to 19 map to specific failure
		// codes; for example, state 13 reports PACKET_LOSS.
		ErrorCode error = switch (state) {
			case 0, 1, 2, 3, 4, 5, 6 -> ErrorCode.NONE;
			case 12 -> ErrorCode.CONNECT_FAIL;
			case 13 -> ErrorCode.PACKET_LOSS;
			case 11 -> ErrorCode.UNKNOWN_ERROR;
			case 14 -> ErrorCode.INTERNAL_FAIL;
			case 15 -> ErrorCode.GATT_SERVICE_FAIL;
			case 16 -> ErrorCode.GATT_CHARACTERISTIC_FAIL;
			case 17 -> ErrorCode.CONFIG_FAIL;
			case 18 -> ErrorCode.WRITE_FAIL;
			case 19 -> ErrorCode.READ_FAIL;
			default -> ErrorCode.NONE;
		};
		// Only failures reach the callback, as an AuthState whose authResult is the mapped code.
		if (error != ErrorCode.NONE) {
			AuthSessionState authHandler = (AuthSessionState) this.manager;
			AppLog.error(authHandler.tag, "listenChannelState", error + " (" + error.code + ")");
			DiscoveryEventConsumer callback = (DiscoveryEventConsumer) authHandler.callback;
			if (callback != null) {
				AuthState result = new AuthState();
				result.authResult = error;
				callback.accept(result);
			}
		}
	}

	@Override
	public final void accept(Object value) {
		// For every step value, a step-4 handler is installed as the client's listener, so channel
		// state changes arrive at onState.
		int i = this.step;
		Disposable disposable = (Disposable) value;
		switch (i) {
			case 0:
				AuthSessionState authHandler = (AuthSessionState) this.manager;
				ChannelClient listener = (ChannelClient) authHandler.listener;
				if (listener != null) {
					listener.setListener(new AuthStepHandler(authHandler, 4));
				}
				break;
			default:
				AuthSessionState authHandler2 = (AuthSessionState) this.manager;
				ChannelClient listener2 = (ChannelClient) authHandler2.listener;
				if (listener2 != null) {
					listener2.setListener(new AuthStepHandler(authHandler2, 4));
				}
		}
	}

	@Override
	public final Object apply(Object value) {
		switch (this.step) {
			case 1:
				// Step 1 passes the (request, handler) pair to the session's prepare.
				return ((AuthSessionState) this.manager).prepare((ObjectPair) value);
			case 3: {
				ObjectPair pair = (ObjectPair) value;
				Task mainChain = ((AuthSessionState) this.manager).prepare(pair);
				AuthStepHandler consumer = new AuthStepHandler((AuthSessionState) this.manager, 5);
				// Step 3 prepares in the same way but chains a step-5 handler. Step 5 lands in the
				// default branch below, so it acts as error recovery for the prepared task.
				return new Chain(mainChain, consumer, 2);
			}
			default:
				Throwable e = (Throwable) value;
				// Only coded errors get a specific ErrorCode; any other throwable maps to NONE.
				ErrorCode error = e instanceof ErrorWithCode
					? ErrorCode.fromCode(((ErrorWithCode) e).code)
					: ErrorCode.NONE;
				AuthSessionState authHandler = (AuthSessionState) this.manager;
				ActionHandler action = (ActionHandler) authHandler.request;
				// Without a request or a channel client there is nothing to retry with, so the
				// original error is returned as a failed task.
				if (action == null || (ChannelClient) authHandler.listener == null) {
					return Task.failed(e);
				}
				AuthRequest request = action.authRequest;
				switch (error.ordinal()) {
					case 32:
						request.reset();
						AppLog.info(((AuthSessionState) this.manager).tag, "fallbackAuthenticate", "SHARED_KEY_FAIL " + request);
						if (request.authMethod != AuthMethod.PRE_SHARED_KEY) {
							ActionHandler action2 = (ActionHandler) ((AuthSessionState) this.manager).request;
							Task mainChain = null;
							if (action2 != null) {
								TcpEndpoint channel = action2.endpoint;
								AuthRequest request2 = action2.authRequest;
								// For a pending endpoint, its flags are reset and the full
								// auth-plus-challenge pair is rebuilt; otherwise only the task
								// from createTask is recreated.
								if (channel.pending) {
									channel.pending = false;
									channel.retryCount = 0;
									request2.fallbackDone = false;
									Task authTask = ((AuthSessionState) this.manager).createAuthTask();
									AuthStepHandler consumer = new AuthStepHandler((AuthSessionState) this.manager, 2);
									ChainedTask task = new ChainedTask(authTask, consumer, 2);
									Task task2 = ((AuthSessionState) this.manager).createTask().subscribeOn(Threads.IO);
									mainChain = Task.zip(task, task2, new FunctionAdapter(4));
								} else {
									mainChain = ((AuthSessionState) this.manager).createTask();
								}
							}
							if (mainChain == null) {
								return Task.failed(e);
							}
							// The retried chain's result goes through step 1 and so reaches
							// prepare.
							AuthStepHandler authStepHandler = new AuthStepHandler((AuthSessionState) this.manager, 1);
							return new Chain(mainChain, authStepHandler, 0);
						}
						// With a pre-shared key there is no fallback, and the error ends as a
						// failed task.
						break;
					case 46:
						AuthSessionState authHandler2 = (AuthSessionState) this.manager;
						AppLog.info(authHandler2.tag, "fallbackAuthenticate", "TARGET_BUSY " + request);
						AppConfig appConfig = AppConfig.config;
						// The task is rebuilt and wrapped in a DelayedTask whose retry policy
						// takes the timeout and retry count from the global config and runs on the
						// background scheduler.
						ErrorResult retryResult = AlgorithmUtils.createErrorResult(
							appConfig.timeoutMs,
							appConfig.maxRetries,
							Threads.BACKGROUND
						);
						Task mainChain = ((AuthSessionState) this.manager).createTask();
						DelayedTask retryTask = new DelayedTask(1, mainChain, retryResult);
						AuthStepHandler resultHandler = new AuthStepHandler((AuthSessionState) this.manager, 1);
						return new Chain(retryTask, resultHandler, 0);
				}
				return Task.failed(e);
		}
	}
}
