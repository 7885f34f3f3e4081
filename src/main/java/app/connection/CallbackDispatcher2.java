/*
 * Forwards a value to one of two connection manager calls, chosen by the kind fixed at
 * construction: kind 0 reports a lost request, and every other kind cancels the connection to a
 * named peer.
 */
package app.connection;

import app.mde.device.ConnectionRequest;

import java.util.function.Consumer;

/**
 * Callbacks on the connection manager, selected by kind.
 */
public final class CallbackDispatcher2 implements Consumer {

	public final int kind;
	public final ConnectionRequestManager connection;

	public CallbackDispatcher2(ConnectionRequestManager connection, int kind) {
		this.kind = kind;
		this.connection = connection;
	}

	@Override
	public final void accept(Object value) {
		switch (kind) {
			// ConnectionRequest
			case 0:
				connection.onRequestLost((ConnectionRequest)value);
				return;
			// String: peer name
			default: {
				String device = (String)value;
				// Every kind other than 0 lands here and passes the fixed code 202 along with the
				// peer name.
				connection.cancelConnect(device, 202);
				return;
			}
		}
	}
}
