/*
 * Acts as a step in a channel client's task chain. In mode 0 it sends the request through the
 * client. In any other mode it turns a throwable into a failed task, giving uncoded errors a code
 * chosen from the client's state.
 */
package auth;

import app.util.ErrorWithCode;
import app.error.ErrorCode;
import app.functional.Function2;
import app.task.Task;
import channel.ChannelClient;
import app.protocol.RequestData;

public final class AuthErrorMapper implements Function2 {
	public final int errorMode;
	public final ChannelClient requestCallback;

	public AuthErrorMapper(ChannelClient requestCallback, int errorMode) {
		this.errorMode = errorMode;
		this.requestCallback = requestCallback;
	}

	@Override
	public final Object apply(Object value) {
		ChannelClient listener = this.requestCallback;
		switch (this.errorMode) {
			case 0:
				return listener.sendRequest((RequestData) value);
			default:
				Throwable e = (Throwable) value;
				int state = listener.getState();
				// Errors that already carry a code pass through unchanged. Any other throwable
				// becomes code 438 when the client state is 2, 3 or 4, and code 433 for every
				// other state.
				if (!(e instanceof ErrorWithCode)) {
					if (state == 2 || state == 3 || state == 4) {
						ErrorCode errorOpenFail = ErrorCode.NONE;
						e = new ErrorWithCode("open fail", 438);
					} else {
						ErrorCode errorConnectFail = ErrorCode.NONE;
						e = new ErrorWithCode("connect fail", 433);
					}
				}
				return Task.failed(e);
		}
	}
}
