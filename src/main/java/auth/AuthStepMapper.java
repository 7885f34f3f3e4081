/*
 * Maps a device response inside a session's auth chain, using the protocol handler carried as the
 * second element of the (request, handler) pair. Step 0 decides whether verification is needed; if
 * so, it verifies the response and sends the resulting request through the channel client. Other
 * steps let the handler process the response against the action's auth request.
 */
package auth;

import app.task.Task;
import app.action.ActionHandler;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;
import app.protocol.ResponseData;
import app.chain.Chain;
import app.functional.Function2;
import app.mde.device.AuthMethod;
import app.mde.device.ObjectPair;
import channel.ChannelClient;
import java.util.Objects;

public final class AuthStepMapper implements Function2 {
	public final int mapStep;
	public final AuthSessionState owner;
	public final ObjectPair request;

	public AuthStepMapper(AuthSessionState owner, ObjectPair request, int mapStep) {
		this.mapStep = mapStep;
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final Object apply(Object value) {
		int i = this.mapStep;
		ResponseData response = (ResponseData) value;
		switch (i) {
			case 0:
				ObjectPair defaultResult = this.request;
				AuthSessionState authHandler = (AuthSessionState) this.owner;
				AuthRequest authRequest = ((ActionHandler) authHandler.request).authRequest;
				// The response is accepted as is when the stored response data is already complete
				// or the method is PRE_SHARED_KEY; in either case verifyResponse is skipped.
				if (authRequest.authResponseData.isComplete() || authRequest.authMethod == AuthMethod.PRE_SHARED_KEY) {
					return Task.succeeded(response);
				} else {
					ProtocolHandler provider = (ProtocolHandler) defaultResult.second;
					Task task = provider.verifyResponse(authRequest, response);
					ChannelClient listener = (ChannelClient) authHandler.listener;
					// Throws NullPointerException here if the session has no channel client.
					Objects.requireNonNull(listener);
					AuthErrorMapper errorMapper = new AuthErrorMapper(listener, 0);
					return new Chain(task, errorMapper, 0);
				}
			default:
				ObjectPair authPair = this.request;
				AuthSessionState staxStatefulProtocolSession = (AuthSessionState) this.owner;
				AuthRequest authState = ((ActionHandler) staxStatefulProtocolSession.request).authRequest;
				ProtocolHandler provider2 = (ProtocolHandler) authPair.second;
				return provider2.handleResponse(authState, response);
		}
	}
}
