/*
 * Predicate whose mode picks both the element type it casts to and the field compared with
 * expected. Each stream must use the mode that matches its elements, or a ClassCastException
 * follows.
 */
package bluetooth;

import java.util.Map;
import java.util.function.Predicate;

import app.mde.device.DeviceLinkState;
import app.mde.device.InterfaceType;
import app.mde.device.PeerInfo;
import app.wifi.aware.AwareFollowUp;
import app.device.BleDevice;
import app.discovery.NsdServiceEvent;
import app.action.ActionHandler;

public final class FieldMatcher implements Predicate
{
	/**
	 * 匹配地址
	 */
	public final String expected;
	public final int mode;

	public FieldMatcher(final String expected, final int mode){
		this.mode=mode;
		this.expected=expected;
	}

	@Override
	public boolean test(final Object o)
	{
		return switch (this.mode) {
			case 0 ->this.expected.equals(((CacheEntry) (((Map.Entry) o)).getValue()).key);
			case 1 ->this.expected.equals((((BleDevice)o)).address);
			case 2 ->this.expected.equals(((BleDevice)o).address);
			case 3 ->{
				DeviceLinkState link=((NsdServiceEvent)o).link;
				if(link.interfaceType==InterfaceType.WLAN){
					final String value=this.expected;
					// Mode 3 passes only WLAN links whose network id differs from expected; a null
					// expected passes every WLAN link.
					yield value==null||!value.equals(link.networkId);
				}
				else{
					yield false;
				}
			}
			case 4 -> {
				ActionHandler handler=((ActionHandler)o);
				// Mode 4 cancels the matching handler as a side effect, so filtering with this
				// mode acts on the handlers.
				if (this.expected.equals(handler.deviceId)){
					handler.cancel();
					yield true;
				}else{
					yield false;
				}
			}
			case 5 ->this.expected.equals(((PeerInfo)o).netName);
			case 6 ->this.expected.equals(((BleDevice)o).address);
			default ->this.expected.equals(((AwareFollowUp)(((Map.Entry)o)).getValue()).peer.peerName);
		};
	}
}
