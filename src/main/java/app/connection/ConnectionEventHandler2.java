/*
 * Turns connection events into calls on a shared connection manager, with the branch chosen by the
 * kind fixed at construction. Answers arriving either as an endpoint state or as a command payload
 * become Decision objects passed to onReceiveAnswer. Other kinds cancel requests, schedule a
 * discovery task, drop a peer's pending request, or forward a peer's connection properties as
 * messages. apply, separately, lists the manager's pending requests that a given P2P group still
 * has to serve.
 */
package app.connection;

import android.os.Bundle;

import app.connection2.ConnectionHolder;
import app.core.AttachAction;
import app.device4.PrivacyMask;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.Decision;
import app.mde.device.ObjectPair;
import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Callbacks on the connection manager, selected by kind.
 */
public final class ConnectionEventHandler2 implements ObjectConsumer, Function2 {

	public final int kind;
	public final ConnectionRequestManager connection;

	public ConnectionEventHandler2(ConnectionRequestManager connection, int kind) {
		this.kind = kind;
		this.connection = connection;
	}

	@Override
	public void accept(Object value) {
		switch (kind) {
			// AwareEndpoint: accepted answer
			case 0: {
				// The endpoint's state is used as the request id, and the answer is always
				// recorded as accepted with error code 0.
				AwareEndpoint endpoint = (AwareEndpoint)value;
				String peerName = endpoint.peer.peerName;
				int requestId = endpoint.state;
				Decision answer = new Decision(requestId, 1, 0, peerName);
				connection.onReceiveAnswer(answer);
				return;
			}
			// Integer
			case 1: {
				// The Integer value is ignored; every pending request of the manager is cancelled.
				ConnectionRequestManager.cancelEachRequest(connection);
				return;
			}
			// Disposable
			case 2: {
				// The Disposable value is ignored; a TaskRunner of kind 0 bound to the same
				// manager is posted through its timer.
				connection.timer.postDiscovery(new TaskRunner(0, connection));
				return;
			}
			// List<ConnectionRequest>
			case 4: {
				ConnectionRequestManager.cancelRequests(connection, (List<ConnectionRequest>)value);
				return;
			}
			// AwareEndpoint: drops the pending request of that peer
			case 5: {
				AwareEndpoint service = (AwareEndpoint)value;
				// The request map is keyed by peer name; with no entry for that peer nothing
				// happens.
				ConnectionRequest pending = (ConnectionRequest) connection.requests.get(service.peer.peerName);
				if (pending != null) {
					connection.onRequestLost(pending);
				}
				return;
			}
			// ObjectPair<PeerInfo, Map>: connection properties of a peer
			case 6: {
				ObjectPair entry = (ObjectPair) value;
				// With no callback registered, the properties are dropped without a message.
				ConnectionHolder callback = connection.callback;
				if (callback != null) {
					PeerInfo dev = (PeerInfo) entry.first;
					Map<String, String> props = (Map<String, String>) entry.second;
					AttachAction taskHolder = callback.owner.messengerHolder;
					String deviceName = dev.name;
					String receivedPincode = props.get("pincode");
					if (receivedPincode != null) {
						Bundle pincode = new Bundle();
						pincode.putString("pincode", receivedPincode);
						AppLog.info("ConnectionMessenger", "notifyConnectionProperties", PrivacyMask.maskDeviceId(deviceName) + ", pin=" + PrivacyMask.maskDeviceId(receivedPincode));
						// The pincode goes out on its own message 1005, separately from the other
						// properties and before them.
						taskHolder.sendMessage(1005, deviceName, -1, pincode);
					}
					String privateNumber = props.get("privateNumber");
					String fsaProtocol = props.get("fsaProtocol");
					String receiverAuthFeature = props.get("receiverAuthFeature");
					String lanIp = props.get("localIp");
					// If none of these four keys is present, only the pincode message, if any, is
					// sent.
					if (privateNumber == null && fsaProtocol == null && receiverAuthFeature == null && lanIp == null) {
						return;
					}
					Bundle properties = new Bundle();
					properties.putString("privateNumber", privateNumber);
					properties.putString("fsaProtocol", fsaProtocol);
					if (receiverAuthFeature != null) {
						// The feature arrives as a hex string and is stored as bytes.
						properties.putByteArray("receiverAuthFeature", StringUtil.hexToBytes(receiverAuthFeature));
					}
					if (lanIp != null) {
						properties.putString("localIp", lanIp);
						// Peer IP, interface name and encryption key are copied only when a local
						// IP is present, and may themselves be null.
						properties.putString("peerIp", props.get("peerIp"));
						properties.putString("networkInterfaceName", props.get("networkInterfaceName"));
						properties.putString("fileEncryptionKey", props.get("fileEncryptionKey"));
					}
					AppLog.info("ConnectionMessenger", "notifyConnectionProperties", (PrivacyMask.maskDeviceId(deviceName)
							+ (privateNumber == null? "" : ", pn=" + PrivacyMask.maskDeviceId(privateNumber))
							+ (fsaProtocol == null? "" : ", fsa=" + fsaProtocol)
							+ (receiverAuthFeature == null? "" : ", rAuth=" + receiverAuthFeature))
							+ (lanIp != null ? ", lanInfo" : ""));
					// Message 1012 carries every property bundled above.
					taskHolder.sendMessage(1012, deviceName, -1, properties);
				}
				return;
			}
			// Command: first payload byte is the answer, second an optional error code
			default:
				Command command = (Command)value;
				byte[] bytes = command.payload;
				int requestId = command.commandId;
				String peerName = command.deviceName;
				// For example a payload {1} records acceptance, {0, 5} a refusal with error code
				// 5, and {0} a refusal with code 0; any other first byte is ignored.
				if (bytes[0] == 1) {
					connection.onReceiveAnswer(new Decision(requestId, 1, 0, peerName));
					return;
				}
				if (bytes[0] == 0) {
					int errorCode = bytes.length > 1? bytes[1] : 0;
					connection.onReceiveAnswer(new Decision(requestId, 0, errorCode, peerName));
					return;
				}
				return;
		}
	}

	@Override
	public Object apply(Object value) {
		P2pInfo device = (P2pInfo)value;
		// Keeps the requests that pass ConnectionFilter(1) and PeerFilter kind 0, meaning P2P
		// requests whose peer is not yet among this device's clients.
		return connection.requests.values().stream().filter(new ConnectionFilter(1)).filter(new PeerFilter(device, 0)).collect(Collectors.toList());
	}
}
