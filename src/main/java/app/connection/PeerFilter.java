/*
 * Tests whether a connection request (kind 0) or a connection session (any other kind) runs over
 * P2P to a peer that is not yet in the given device's client list. Both branches apply the same
 * test and differ only in the type they cast the value to.
 */
package app.connection;

import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.P2pInfo;

import java.util.function.Predicate;

/**
 * Matches P2P entries whose peer address is not among the device's clients.
 */
public final class PeerFilter implements Predicate {

	public final int kind;
	public final P2pInfo device;

	public PeerFilter(P2pInfo p2pInfo, int kind) {
		this.kind = kind;
		device = p2pInfo;
	}

	@Override
	public final boolean test(Object value) {
		switch (kind) {
			// ConnectionRequest
			case 0: {
				AuthResponseData channel = ((ConnectionRequest)value).channel.status;
				// The channel address is reduced with shortAddress before lookup, so the client
				// list must hold addresses in that same short form.
				if (channel.type == ConnectionType.P2P && !device.clients.contains(P2pInfo.shortAddress(channel.deviceAddress()))) {
					return true;
				}
				return false;
			}
			// ConnectionSession
			default: {
				// Any kind other than 0 expects a ConnectionSession; passing a request here throws
				// ClassCastException.
				AuthResponseData channel = ((ConnectionSession)value).channel.status;
				if (channel.type == ConnectionType.P2P && !device.clients.contains(P2pInfo.shortAddress(channel.deviceAddress()))) {
					return true;
				}
				return false;
			}
		}
	}
}
