/*
 * Pairs an incoming request with the protocol handler given at construction, giving an ObjectPair
 * that later steps read as (request, handler).
 */
package auth;

import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.functional.Function2;
import app.mde.device.ObjectPair;

public final class AuthContextFactory implements Function2 {
	public final int mode;
	public final ProtocolHandler provider;

	public AuthContextFactory(ProtocolHandler provider, int mode) {
		this.mode = mode;
		this.provider = provider;
	}

	@Override
	public final Object apply(Object value) {
		// Both mode branches build the same pair, so mode does not change the result.
		RequestData response = (RequestData) value;
		switch (this.mode) {
			case 0:
				return new ObjectPair(response, this.provider);
			default:
				return new ObjectPair(response, this.provider);
		}
	}
}
