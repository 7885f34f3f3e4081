/*
 * TaskDispatcher2 packs several unrelated callbacks into one class. The constructor captures three
 * objects and an integer kind, and each interface method casts those captured values to the types
 * its body needs. accept and the single-argument apply switch on kind to pick a body, while
 * subscribe, test, the two-argument apply and onBuddyInfoResult each run one fixed body. subscribe
 * sends a buddy-info request and creates a second instance with kind 7, whose onBuddyInfoResult
 * turns the service reply into a Buddy or an error on the same emitter. The other bodies cover
 * connection failure, discovery bookkeeping, P2P teardown, session lookup, and building
 * authentication and command messages. Callers must pass objects in the order and types the chosen
 * body casts to, or a ClassCastException follows.
 */
package app.connection;

import app.channel.ActionCallback;
import auth.AuthRequestManager;
import app.action.ActionHandler;
import app.message.attr.AuthAttributeType;
import app.message.AuthMessage;
import app.auth2.AuthData;
import app.auth2.BuddyAuthProvider;
import app.auth2.LtvProtocolHandler;
import app.auth2.LtvRequestMessage;
import app.auth2.LtvResponseMessage;
import app.auth2.PbProtocolConverter;
import app.auth2.ProtocolHandlerBase;
import app.auth2.ResponseDataWrapper;
import app.auth2.SharedKeyHandler;
import app.protocol.AuthRequest;
import app.protocol.ResponseData;
import app.discovery.MessageCommandTask;
import app.wifi.aware.PeerState;
import app.wifi.aware.AwareSessionBase;
import app.device2.BuddyCertificateRepository;
import app.device2.ResultCacheConsumer;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;
import app.util.StringUtil;
import app.error.ErrorCode;
import app.config.AppConfig;
import app.device.proto.PropertyToken;
import app.device.proto.SecureCommandBuilder;
import app.device.proto.SecureCommand;
import app.device.proto.AuthCertificateBuilder;
import app.device.proto.AuthCertificate;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfo;
import app.device.proto.P2pNetworkConfig;
import app.device.proto.ServerMessage;
import app.identity.BleDiscoveryRepository;
import app.identity.DeviceCreator;
import continuity.discovery.ContinuityDiscoveryRepository;
import scan.BleScanResult;
import app.events.ContinuityDeviceEvent;
import app.listener.ConnectionListener;
import bluetooth.Packet;
import app.registry.DeviceRegistry;
import app.flags.DeviceFlags;
import social.binder.SocialServiceProxy;
import app.mobileservice.buddy.BuddyResult;
import app.mobileservice.client.BuddyInfoCallback;
import app.service.ServiceClient;
import errors.ServiceUnavailableException;
import app.text.StringUtils;
import social.util.ErrorReporter;
import app.holders.SourcePair;
import session.MobileServiceSession;
import social.session.SocialServiceSession;
import session.VersionExchangeInfo;
import app.continuity.ScreenState;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;
import app.device4.PrivacyMask;
import app.task.AwaitableAction;
import app.task.Task;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.chain.ChainedTask;
import emitters.ConnectionEmitter;
import app.operators.MappedTask;
import app.receiver.AuthReceiver;
import app.session.AppSessionManager;
import app.social.RequestBuilder;
import app.social.SocialServiceRepository;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.appcompat.widget.w0_2;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.crypto.SecretKey;

import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.Buddy;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.Decision;
import app.mde.device.DeviceIdentity;
import app.cloud.model.CloudDeviceEntry;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.P2pInfo;
import app.mde.device.PairingStatus;
import app.mde.device.PeerInfo;
import app.mde.device.SecurityContext;
import app.mde.device.StatusInfo;

/**
 * Shared holder for several callbacks; {@code kind} selects which body runs
 * with the three captured values.
 */
public final class TaskDispatcher2
		implements
			ObjectConsumer,
			Function2,
			AwaitableAction,
			ErrorHandler,
			ObjectBiFunction {
	/**
	 * Selects the branch in accept and in the single-argument apply; a value without its own case
	 * runs that method's default branch. The other interface methods never read it.
	 */
	public final int kind;
	/**
	 * The meaning of the three captured values depends on the branch. Each branch casts them to
	 * its own types, so the order given to the constructor must match the branch that kind
	 * selects.
	 */
	public final Object primary;
	public final Object secondary;
	public final Object tertiary;

	/**
	 * The selector comes last in the argument list, after the three captured values, which are
	 * stored as given.
	 */
	public TaskDispatcher2(
			Object object,
			Object object2,
			Object object3,
			int n) {
		this.kind = n;
		this.primary = object;
		this.secondary = object2;
		this.tertiary = object3;
	}

	/**
	 * Completes a buddy-info request started by subscribe. primary is the id the Buddy is built
	 * for, secondary is the value logged after it, and tertiary is the emitter. Each call ends in
	 * exactly one emit or one onError.
	 */
	public void onBuddyInfoResult(SourcePair sourcePair) {
		String string = (String) this.primary;
		String string2 = (String) this.secondary;
		ConnectionEmitter connectionEmitter = (ConnectionEmitter) this.tertiary;
		int n = sourcePair.first.screenState;
		// Status 1 is the only success value. The error paths in subscribe pass 301 and -8 here,
		// so both take the failure branch below.
		if (n == 1) {
			// second is read only on success; the failure calls from subscribe pass null there.
			BuddyResult buddyResult = (BuddyResult) sourcePair.second;
			Buddy buddy = new Buddy(
					string,
					buddyResult.tier.first,
					buddyResult.userId,
					buddyResult.certificates.first);
			// Both ids are masked before they reach the log, and again before they reach the
			// exception message.
			AppLog.info(
					"SocialServiceRepository",
					"getBuddyInfo",
					"success " + buddy + " ("
							+ PrivacyMask.maskDeviceId(string2) + ")");
			connectionEmitter.emit(buddy);
			return;
		}
		// The message starts from the status text with the given prefix, followed by the masked
		// primary id and the masked secondary id in parentheses.
		SimpleNameException throwable = new SimpleNameException(
				StringUtils.statusMessage(
						n,
						"getBuddyInfo fail=",
						" ").append(PrivacyMask.maskDeviceId(string)).append(" (").append(
								PrivacyMask.maskDeviceId(string2))
				.append(")")
				.toString());
		connectionEmitter.onError(throwable);
	}

	/**
	 * Consumer callback. Kinds 0 and 3 have their own bodies, and every other kind runs the
	 * default, which treats the argument as a Throwable.
	 */
	@Override
	public void accept(Object object) {
		Object e = object;
		switch (this.kind) {
			// Kind 0 ignores the argument and reports the request as failed with code 204 and the
			// decision's reason.
			case 0: {
				ConnectionRequestManager connectionManager2 = (ConnectionRequestManager) this.primary;
				ConnectionRequest connectionRequest = (ConnectionRequest) this.secondary;
				Decision decision = (Decision) this.tertiary;
				ErrorCode errorCode = ErrorCode.NONE;
				connectionManager2.emitConnectionFail(
						connectionRequest,
						204,
						decision.reason);
				return;
			}
			// Kind 3 receives the cloud profile for a device. Name and model are copied onto the
			// event before it is stored, so the map entry and the listener both see the completed
			// values.
			case 3: {
				ContinuityDiscoveryRepository continuityDiscoveryRepository = (ContinuityDiscoveryRepository) this.primary;
				ContinuityDeviceEvent continuityDevice = (ContinuityDeviceEvent) this.secondary;
				String string = (String) this.tertiary;
				CloudDeviceEntry deviceProfile = (CloudDeviceEntry) e;
				continuityDevice.name = deviceProfile.name;
				continuityDevice.model = deviceProfile.modelName;
				AppLog.debug(
						"ContinuityDiscoveryRepository",
						"addDevice",
						"cause[" + string + "] " + continuityDevice);
				// put replaces any earlier entry with the same deviceId, and the listener is told
				// the device was found on every call, including for a repeated id.
				continuityDiscoveryRepository.devicesById.put(
						continuityDevice.deviceId,
						continuityDevice);
				continuityDiscoveryRepository.deviceListener.accept(
						ConnectionListener.found(continuityDevice));
				return;
			}
			default: {
				w0_2 w02 = (w0_2) this.primary;
				ActionCallback actionCallback = (ActionCallback) this.secondary;
				Object responseListener = this.tertiary;
				// Any argument that is not a Throwable fails this cast.
				Throwable throwable = (Throwable) e;
				ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
				// coded errors keep their own code, anything else is reported as unknown
				w02.h(
						actionCallback,
						responseListener,
						throwable instanceof ErrorWithCode
								? ErrorCode.fromCode(((ErrorWithCode) throwable).code)
								: errorCode,
						throwable.getMessage());
				return;
			}
		}
	}

	/**
	 * Function callback that switches on kind. Kinds without a case of their own run the default
	 * branch, which builds a buddy-info task chain and ignores the argument.
	 */
	@Override
	public Object apply(Object object) {
		Object e = object;
		switch (this.kind) {
			// The buddy API task is mapped through a TaskDispatcher of kind 12 carrying the two
			// captured strings. Then two ResultCacheConsumer steps, modes 0 and 1, for the same
			// repository and id are chained onto it, and the outer ChainedTask is returned.
			default: {
				BuddyCertificateRepository iBleGattBase = (BuddyCertificateRepository) this.primary;
				String string = (String) this.secondary;
				String string2 = (String) this.tertiary;
				Task task = ((SocialServiceRepository) iBleGattBase.accountRepo)
						.getBuddyApi();
				TaskDispatcher taskDispatcher = new TaskDispatcher(
						12,
						string2,
						string);
				MappedTask mappedTask = new MappedTask(
						task,
						taskDispatcher,
						0);
				ResultCacheConsumer resultCacheConsumer = new ResultCacheConsumer(
						iBleGattBase,
						string,
						0);
				ChainedTask chainedTask = new ChainedTask(
						mappedTask,
						resultCacheConsumer,
						3);
				ResultCacheConsumer resultCacheConsumer2 = new ResultCacheConsumer(
						iBleGattBase,
						string,
						1);
				return new ChainedTask(chainedTask, resultCacheConsumer2, 1);
			}
			// Kind 1 registers the peer in the aware store and then starts the connection. The
			// flag given to PeerState is true when the session's attempts carry PRE_TRANSFER or
			// the session is closed.
			case 1: {
				ConnectionResponseUseCase connectionManager = (ConnectionResponseUseCase) this.primary;
				PeerInfo peerInfo = (PeerInfo) this.secondary;
				ConnectionSession connectionSession = (ConnectionSession) this.tertiary;
				AwareSessionBase awareStore = connectionManager.awareStore;
				boolean bl = (DeviceFlags.PRE_TRANSFER.hasFlag(
						connectionSession.attempts)
						|| connectionSession.closed)
						&& true;
				AwareSessionBase awareStoreImpl = awareStore;
				PeerState peerConnectRequest = new PeerState(
						peerInfo,
						bl);
				// Keyed by peer address, so this replaces any earlier state for that address. It
				// is stored before connectPeer is called, so the entry is already in peers when
				// the connection starts.
				awareStoreImpl.peers.put(
						peerInfo.address,
						peerConnectRequest);
				AppLog.info(
						awareStoreImpl.logTag,
						"connectPeer",
						peerConnectRequest.toString());
				return awareStoreImpl.connectPeer(peerConnectRequest);
			}
			// Kind 2 merges a freshly parsed identity into the scan result for one address.
			// computeIfAbsent creates the entry with DeviceCreator on first sight, so later
			// packets for the same address update one shared object.
			case 2: {
				BleDiscoveryRepository bluetoothDiscoveryRepository = (BleDiscoveryRepository) this.primary;
				String string = (String) this.secondary;
				Packet packet = (Packet) this.tertiary;
				DeviceIdentity deviceIdentity = (DeviceIdentity) e;
				BleScanResult bluetoothScanInfo = (BleScanResult) bluetoothDiscoveryRepository.discoveredDevices
						.computeIfAbsent(
								string,
								new DeviceCreator(
										string,
										1));
				boolean bl = false;
				// An invalid identity leaves the stored identity, signal and timestamp untouched.
				// For a valid one, bl records whether it differs from the stored identity, and the
				// comparison must run before the overwrite to see the old value.
				if (deviceIdentity.isValid()) {
					bl = bluetoothScanInfo.identity.differsFrom(
							deviceIdentity);
					bluetoothScanInfo.identity = deviceIdentity;
					bluetoothScanInfo.identityHash = deviceIdentity.hashCode();
					// signal takes the packet's length here, and timestamp takes the packet's
					// time.
					bluetoothScanInfo.signal = packet.length;
					bluetoothScanInfo.timestamp = packet.timestamp;
				}
				// updateDeviceFromPacket is the left operand, so it runs for every packet, even
				// when the identity already changed. The scan result is returned only if either
				// step changed something. For example, an invalid identity plus a packet that
				// changes nothing yields EMPTY_RESULT.
				if (!bluetoothDiscoveryRepository.updateDeviceFromPacket(
						bluetoothScanInfo,
						packet)
						&& !bl)
					return BleScanResult.EMPTY_RESULT;
				return bluetoothScanInfo;
			}
			// Kind 4 decides how to end a P2P link once new group info arrives. Only the pending
			// connect is cancelled, and a completed TRUE task returned, when this helper did not
			// create a group, the peer's short address is not among the clients, and either the
			// new info is not group owner, there is no previous info, or the previous info was
			// already group owner. Every other case disconnects the group.
			case 4: {
				P2pHelperImpl p2pHelperImpl = (P2pHelperImpl) this.primary;
				AuthResponseData authResponseData = (AuthResponseData) this.secondary;
				P2pInfo p2pInfo = (P2pInfo) this.tertiary;
				P2pInfo p2pInfo2 = (P2pInfo) e;
				if (!p2pHelperImpl.hasCreatedGroup) {
					String string = authResponseData.getAddress();
					if (!p2pInfo2.clients.contains(
							P2pInfo.shortAddress(string))
							&& (!p2pInfo2.isGroupOwner()
									|| p2pInfo == null
									|| p2pInfo.isGroupOwner())) {
						AppLog.info(
								"P2pHelperImpl",
								"disconnectPeer",
								"cancelConnectPeer() call");
						((P2pInterface) p2pHelperImpl.wrapper).cancelConnect();
						Boolean bool = Boolean.TRUE;
						return Task.completed(bool);
					}
				}
				return p2pHelperImpl.disconnectGroup();
			}
			// Kind 5 returns the open service session after two checks: the feature named by
			// string must be supported, and, if string2 is given, its handler must be connected.
			// Each failed check throws IllegalStateException.
			case 5: {
				SocialServiceRepository socialServiceRepository = (SocialServiceRepository) this.primary;
				String string = (String) this.secondary;
				String string2 = (String) this.tertiary;
				Boolean bl = (Boolean) e;
				MobileServiceSession serviceSession = null;
				Object object4 = socialServiceRepository.lock;
				// The labelled block lets an open session, read under the lock, jump past the
				// error log. A missing or closed session is logged and leaves serviceSession null,
				// which the next check turns into an exception.
				sessionLookup: {
					synchronized (object4) {
						MobileServiceSession currentSession = socialServiceRepository.session;
						if (currentSession != null
								&& ((SocialServiceSession) currentSession).isOpen()) {
							serviceSession = socialServiceRepository.session;
							break sessionLookup;
						}
					}
					AppLog.error(
							"SocialServiceRepository",
							"getSession",
							"session is not set");
				}
				if (serviceSession == null) {
					throw new IllegalStateException("no Session");
				}
				SocialServiceSession socialServiceSession = (SocialServiceSession) serviceSession;
				VersionExchangeInfo versionExchangeInfo = socialServiceSession.versionExchangeInfo;
				// If the exchange result is missing, the gap is reported and the registry's
				// default is used instead, so the feature check still has a map to read.
				if (versionExchangeInfo == null) {
					ErrorReporter.error(
							"SeMobileServiceSession",
							"getVersionExchangeInfoOnSession: mVersionExchangeInfo is null");
					versionExchangeInfo = socialServiceSession.registry.defaultVersionInfo;
				}
				HashMap map = versionExchangeInfo.features;
				// An absent feature counts as version 0, so absent and non-positive entries are
				// both rejected. For example, a feature mapped to 2 passes, while 0 or no entry
				// throws.
				int n = map.containsKey(string)
						? ((Integer) map.get(string)).intValue()
						: 0;
				if (n <= 0) {
					throw new IllegalStateException(
							string.concat(" is not supported"));
				}
				// A null string2 skips the connection check entirely.
				if (string2 != null) {
					SocialServiceSession socialServiceSession2 = (SocialServiceSession) serviceSession;
					if (!socialServiceSession2.registry.getHandler(string2)
							.isConnectedTo(socialServiceSession2)) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(string2)
								.append(" is not connected");
						throw new IllegalStateException(
								stringBuilder.toString());
					}
				}
				return serviceSession;
			}
			// Kind 10 finishes an authentication attempt. The result code is posted to the
			// discovery scheduler first, on every path. Success then returns the state unchanged,
			// and any other code is thrown as ErrorWithCode with that code's message and number.
			case 10: {
				AuthRequestManager authRequestManager = (AuthRequestManager) this.primary;
				ConnectionRequest connectionRequest = (ConnectionRequest) this.secondary;
				ActionHandler actionHandler = (ActionHandler) this.tertiary;
				AuthState authState = (AuthState) e;
				authRequestManager.getClass();
				AppLog.info(
						"AuthRequestManager",
						"startAuth",
						"[DONE] " + authState);
				ErrorCode errorCode = authState.authResult;
				authRequestManager.scheduler.postDiscovery(
						new MessageCommandTask(
								authRequestManager,
								connectionRequest,
								actionHandler,
								errorCode,
								2));
				if (authState.authResult == ErrorCode.NONE)
					return authState;
				// A SAK verification failure also records NO_SAK for the command's device name,
				// stamped with the current clock time, before the error is thrown.
				if (errorCode == ErrorCode.SAK_VERIFY_FAIL) {
					DeviceRegistry deviceRegistry = authRequestManager.bluetoothConfig;
					String string = connectionRequest.command.deviceName;
					PairingStatus pairingStatus = PairingStatus.NO_SAK;
					long l = AppConfig.CLOCK.now();
					((AppSessionManager) deviceRegistry).addProperty(
							string,
							pairingStatus,
							l);
				}
				throw new ErrorWithCode(
						errorCode.message,
						errorCode.code);
			}

			// Kind 11 sets the security context's ticket as the init vector of the certificate
			// being built. It then asks the converter for a confirm message carrying the finished
			// certificate, with false as the flag.
			case 11: {
				ProtocolHandlerBase protocolHandlerBase = (BuddyAuthProvider) this.primary;
				AuthRequest authRequest = (AuthRequest) this.secondary;
				SecurityContext securityContext = (SecurityContext) this.tertiary;
				AuthCertificateBuilder authCertificateBuilder = (AuthCertificateBuilder) e;
				PbProtocolConverter pbProtocolConverter = protocolHandlerBase.handler;
				byte[] arrby = securityContext.getTicket();
				com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
						arrby,
						0,
						arrby.length);
				authCertificateBuilder.c();
				AuthCertificate.setInitVector(
						(AuthCertificate) authCertificateBuilder.K,
						byteString);
				return pbProtocolConverter.buildConfirmMessage(
						authRequest,
						false,
						(AuthCertificate) authCertificateBuilder.a());
			}
			// Kind 13 applies received auth data to the request's response settings and security
			// context. It wraps them in a new ConnectionInfo, pushes that to the device as its
			// sending connectivity, and returns it inside a fresh AuthState.
			case 13: {
				LtvProtocolHandler ltvProtocolHandler = (LtvProtocolHandler) this.primary;
				AuthRequest authRequest = (AuthRequest) this.secondary;
				SecurityContext securityContext = authRequest.securityContext;
				AuthData authData = (AuthData) this.tertiary;
				Boolean bl = (Boolean) e;
				AuthResponseData authResponseData = authRequest.authResponseData;
				// A role of 0 means no P2P data, so frequency, role and network info keep their previous
				// values. The frequency is overwritten only when it is positive.
				if (authData.p2pRole != 0) {
					int n = authData.p2pFrequency;
					if (n > 0) {
						authResponseData.frequency = n;
					}
					authResponseData.role = authData.p2pRole;
					authResponseData.networkInfo = authData.hash;
				}
				byte[] arrby = authData.data;
				// An empty address array keeps the earlier address; otherwise the bytes become
				// colon-separated hex.
				if (arrby.length > 0) {
					authResponseData.address = StringUtil.toColonHex(arrby);
				}
				int n = authData.expiryMinutes;
				byte[] arrby2 = authData.iv;
				// Key material is replaced only when an iv is present. Its lifetime is
				// expiryMinutes in milliseconds, for example 5 minutes gives 5 × 60000 = 300000.
				if (arrby2.length > 0) {
					MessageKind messageKind = MessageKind.REQUEST;
					String string = authRequest.command.deviceName;
					securityContext.keyMaterial = new Envelope(
							messageKind,
							string,
							arrby2,
							60000L * (long) n);
				}
				// Peer name, address and signature are overwritten on every call, whatever the
				// auth data holds.
				securityContext.peerName = authData.appId;
				securityContext.address = authData.accountId;
				securityContext.signature = authData.key;
				ConnectionInfo connectionInfo2 = new ConnectionInfo(
						authRequest.command,
						securityContext,
						authRequest.authMethod,
						authRequest.deviceType,
						authResponseData,
						authRequest.metaData,
						authRequest.featureFlags);
				ltvProtocolHandler.device.updateSendingConnectivity(connectionInfo2);
				AuthState authState = new AuthState();
				authState.connection = connectionInfo2;
				return authState;
			}
			// Kind 14 builds the success reply to a server command. It records receiving
			// connectivity and assembles a CommandResponse with the server's request id and
			// success set. The response carries a DeviceInfo filled from the auth message
			// attributes and is returned paired with a new AuthState for the same connection.
			case 14: {
				ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) this.primary;
				ConnectionInfo connectionInfo = (ConnectionInfo) this.secondary;
				ServerMessage serverMessage = (ServerMessage) this.tertiary;
				AuthMessage sharedKeyRepository = (AuthMessage) e;
				protocolHandlerBase.handler.updateReceivingConnectivity(connectionInfo);
				AuthState authState = new AuthState();
				authState.connection = connectionInfo;
				AuthResponseData authResponseData = connectionInfo.settings;
				com.google.protobuf.C_2 commandResponseBuilder = CommandResponse.newBuilder();
				int n = serverMessage.getRequestId();
				commandResponseBuilder.c();
				CommandResponse.setRequestId(
						(CommandResponse) commandResponseBuilder.K,
						n);
				commandResponseBuilder.c();
				CommandResponse.setIsSuccessful(
						(CommandResponse) commandResponseBuilder.K,
						true);
				int n2 = serverMessage.getMetaData();
				com.google.protobuf.C_2 deviceInfoBuilder = DeviceInfo.newBuilder();
				AuthAttributeType authAttributeType = AuthAttributeType.P2P_ADDRESS;
				byte[] arrby = sharedKeyRepository.getAttribute(authAttributeType);
				// Each attribute is copied only when non-empty, so an absent attribute leaves its
				// DeviceInfo field unset.
				if (arrby.length > 0) {
					com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
							arrby,
							0,
							arrby.length);
					deviceInfoBuilder.c();
					DeviceInfo.setEncryptedP2PAddress(
							(DeviceInfo) deviceInfoBuilder.K,
							byteString);
				}
				byte[] arrby2 = sharedKeyRepository.getAttribute(
						AuthAttributeType.P2P_EXTRAS);
				ConnectionType connectionType = authResponseData.type;
				ConnectionType connectionType2 = ConnectionType.P2P;
				// The network config is skipped only when there is no active P2P role (type not
				// P2P, or role 0), no P2P extras and no LAN handover; any one of these adds a
				// config. For example, a LAN-handover reply of another type gets a config with the
				// handover and any extras or local info, but no role.
				if ((connectionType != connectionType2
						|| authResponseData.role == 0)
						&& (arrby2.length <= 0 && !authResponseData.lanHandover)) {
				} else {
					com.google.protobuf.C_2 p2pNetworkConfigBuilder = P2pNetworkConfig.newBuilder();
					if (authResponseData.type == connectionType2) {
						int n3 = authResponseData.role;
						if (n3 != 0) {
							int n4 = authResponseData.requestedRole;
							p2pNetworkConfigBuilder.c();
							P2pNetworkConfig.setP2pRole(
									(P2pNetworkConfig) p2pNetworkConfigBuilder.K,
									n3);
							// Frequency is sent only when both the requested role and the assigned
							// role are 2; otherwise only the role is set.
							if (n4 == 2 && n3 == 2) {
								int n5 = authResponseData.frequency;
								p2pNetworkConfigBuilder.c();
								P2pNetworkConfig.setP2pFrequency(
										(P2pNetworkConfig) p2pNetworkConfigBuilder.K,
										n5);
							}
						}
					}
					if (arrby2.length > 0) {
						com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
								arrby2,
								0,
								arrby2.length);
						p2pNetworkConfigBuilder.c();
						P2pNetworkConfig.setEncryptedP2PExtras(
								(P2pNetworkConfig) p2pNetworkConfigBuilder.K,
								byteString);
					}
					byte[] arrby3 = authResponseData.localInfo;
					// localInfo is checked for null as well as for length, while the attribute
					// arrays are only length-checked.
					if (arrby3 != null && arrby3.length > 0) {
						com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
								arrby3,
								0,
								arrby3.length);
						p2pNetworkConfigBuilder.c();
						P2pNetworkConfig.setNetworkInfo(
								(P2pNetworkConfig) p2pNetworkConfigBuilder.K,
								byteString);
					}
					if (authResponseData.lanHandover) {
						p2pNetworkConfigBuilder.c();
						P2pNetworkConfig.setLanHandover(
								(P2pNetworkConfig) p2pNetworkConfigBuilder.K);
					}
					deviceInfoBuilder.c();
					DeviceInfo.setConnectivity(
							(DeviceInfo) deviceInfoBuilder.K,
							(P2pNetworkConfig) p2pNetworkConfigBuilder.a());
				}
				byte[] arrby4 = sharedKeyRepository.getAttribute(
						AuthAttributeType.TOKEN);
				if (arrby4.length > 0) {
					com.google.protobuf.C_2 builder = PropertyToken.newBuilder();
					com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
							arrby4,
							0,
							arrby4.length);
					builder.c();
					PropertyToken.setEncryptedToken(
							(PropertyToken) builder.K,
							byteString);
					// The validity period is the configured token expiry converted to minutes and
					// narrowed to int.
					long l = AppConfig.EXPIRY_TOKEN.unit.toMinutes(
							AppConfig.EXPIRY_TOKEN.amount);
					int n6 = (int) l;
					builder.c();
					PropertyToken.setValidDurationMinutes(
							(PropertyToken) builder.K,
							n6);
					deviceInfoBuilder.c();
					DeviceInfo.setToken(
							(DeviceInfo) deviceInfoBuilder.K,
							(PropertyToken) builder.a());
				}
				byte[] arrby5 = sharedKeyRepository.getAttribute(
						AuthAttributeType.CUSTOM_DATA);
				if (arrby5.length > 0) {
					com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.k(
							arrby5,
							0,
							arrby5.length);
					deviceInfoBuilder.c();
					DeviceInfo.setEncryptedCustomData(
							(DeviceInfo) deviceInfoBuilder.K,
							byteString);
				}
				// Bit 256 of the server's metadata suppresses the device id. When the bit is
				// clear, the id is added, built with both flags false.
				if ((n2 & 256) == 0) {
					com.google.protobuf.k_2 byteString = protocolHandlerBase.handler.toByteString(
							false,
							false);
					deviceInfoBuilder.c();
					DeviceInfo.setDeviceId(
							(DeviceInfo) deviceInfoBuilder.K,
							byteString);
				}
				DeviceInfo deviceInfo = (DeviceInfo) deviceInfoBuilder.a();
				commandResponseBuilder.c();
				CommandResponse.setResponseData(
						(CommandResponse) commandResponseBuilder.K,
						deviceInfo);
				CommandResponse commandResponse = (CommandResponse) commandResponseBuilder.a();
				ResponseDataWrapper responseDataWrapper = new ResponseDataWrapper(
						commandResponse);
				// The state is first in the pair and the wrapped response second, so the caller
				// receives both from one result.
				return new ObjectPair(authState, responseDataWrapper);
			}

			// Kind 15 builds a shared key request from the captured context and request, with
			// false as the third argument.
			case 15: {
				SharedKeyHandler sharedKeyHandler = (SharedKeyHandler) this.primary;
				SecurityContext securityContext = (SecurityContext) this.secondary;
				AuthRequest authRequest = (AuthRequest) this.tertiary;
				SecretKey secretKey = (SecretKey) e;
				return sharedKeyHandler.buildSharedKeyRequest(
						securityContext,
						authRequest,
						false);
			}

			// Kind 16 builds a secure command around the device certificate bytes passed as the
			// argument. The device id is always set, and its first flag comes from request flag
			// 256.
			case 16: {
				ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) this.primary;
				AuthRequest authRequest = (AuthRequest) this.secondary;
				Command command = (Command) this.tertiary;
				byte[] arrby = (byte[]) e;
				SecureCommandBuilder secureCommandBuilder = SecureCommand.newBuilder();
				PbProtocolConverter pbProtocolConverter = protocolHandlerBase.handler;
				boolean bl = authRequest.hasFlag(256);
				com.google.protobuf.k_2 byteString = pbProtocolConverter.toByteString(
						bl,
						true);
				secureCommandBuilder.c();
				SecureCommand.setDeviceId(
						(SecureCommand) secureCommandBuilder.K,
						byteString);
				com.google.protobuf.k_2 byteString2 = com.google.protobuf.l_2.k(
						arrby,
						0,
						arrby.length);
				secureCommandBuilder.c();
				SecureCommand.setDeviceCertification(
						(SecureCommand) secureCommandBuilder.K,
						byteString2);
				// When request flag 2048 is set, this whole block is skipped, so only the device
				// id and certificate are sent. Without it, the command also carries the stored
				// device name, command id, payload, type, and the converter's capability flags as
				// service type.
				if (!authRequest.hasFlag(2048)) {
					com.google.protobuf.k_2 byteString3 = com.google.protobuf.l_2.l(
							pbProtocolConverter.dataStore.getDeviceName());
					secureCommandBuilder.c();
					SecureCommand.setDeviceName(
							(SecureCommand) secureCommandBuilder.K,
							byteString3);
					int n = command.commandId;
					secureCommandBuilder.c();
					SecureCommand.setCmdId(
							(SecureCommand) secureCommandBuilder.K,
							n);
					byte[] arrby2 = command.payload;
					com.google.protobuf.k_2 byteString4 = com.google.protobuf.l_2.k(
							arrby2,
							0,
							arrby2.length);
					secureCommandBuilder.c();
					SecureCommand.setCmdData(
							(SecureCommand) secureCommandBuilder.K,
							byteString4);
					int n3 = command.commandType;
					secureCommandBuilder.c();
					SecureCommand.setCmdType(
							(SecureCommand) secureCommandBuilder.K,
							n3);
					int n4 = pbProtocolConverter.getCapabilityFlags();
					secureCommandBuilder.c();
					SecureCommand.setServiceType(
							(SecureCommand) secureCommandBuilder.K,
							n4);
				}
				// The converter wraps the builder into a request for this auth request, with false
				// and a null third argument.
				return pbProtocolConverter.buildRequest(
						authRequest,
						false,
						null,
						secureCommandBuilder);
			}
		}
	}

	/**
	 * Starts an asynchronous buddy-info lookup for primary through the service client. The reply
	 * is routed through a kind-7 instance to the given emitter.
	 */
	@Override
	public void subscribe(ConnectionEmitter connectionEmitter) {
		String string = (String) this.primary;
		ServiceClient socialServiceClient = (ServiceClient) this.secondary;
		String string2 = (String) this.tertiary;
		ScreenState bluetoothServiceStatus = new ScreenState();
		bluetoothServiceStatus.screenState = 0;
		String toBeFormatted = string;
		// A null or empty id is sent as an empty string; a non-empty one is sent as given.
		if (TextUtils.isEmpty(string)) {
			toBeFormatted = "";
		}
		// screenState starts at 0 and is ORed with 3, so the request flags are always 3.
		int n2 = bluetoothServiceStatus.screenState |= 3;
		RequestBuilder buddyApiRequest = new RequestBuilder();
		buddyApiRequest.flags = n2;
		buddyApiRequest.text = toBeFormatted;
		// tertiary goes first and primary second, and onBuddyInfoResult reads these as the Buddy's
		// id and the logged value.
		TaskDispatcher2 taskDispatcher2 = new TaskDispatcher2(
				string2,
				string,
				connectionEmitter,
				7);
		socialServiceClient.getClass();
		try {
			socialServiceClient.ensureConnected("getBuddyInfo");
			Object socialServiceProxy = ((SocialServiceSession) socialServiceClient.session).getProxy();
			Bundle bundle = buddyApiRequest.toBundle();
			BuddyInfoCallback buddyInfoCallback = new BuddyInfoCallback(
					socialServiceClient,
					buddyApiRequest,
					taskDispatcher2);
			SocialServiceProxy socialServiceProxy2 = (SocialServiceProxy) socialServiceProxy;
			socialServiceProxy2.sendWithCallback(bundle, buddyInfoCallback);
			return;
		} catch (RemoteException remoteException) {
			// Service failures are reported and then delivered to onBuddyInfoResult, with status
			// 301 for a remote failure or -8 for an unavailable service. Neither status is 1, so
			// the emitter receives onError in both cases.
			ErrorReporter.report(remoteException);
			taskDispatcher2.onBuddyInfoResult(new SourcePair(
					new ScreenState(301),
					null));
		} catch (ServiceUnavailableException serviceUnavailableException) {
			ErrorReporter.report(serviceUnavailableException);
			taskDispatcher2.onBuddyInfoResult(new SourcePair(
					new ScreenState(-8),
					null));
		}
	}

	/**
	 * Filters an auth result. When the connection is ConnectionInfo.DEFAULT, the callback's
	 * context is stored in pendingRequests and false is returned. Otherwise the pending entry is
	 * removed, the target must pass the busy check and the sender the sender check, and true is
	 * returned.
	 */
	@Override
	public boolean test(Object object) {
		w0_2 w02 = (w0_2) this.primary;
		ActionCallback actionCallback = (ActionCallback) this.secondary;
		SecurityContext securityContext = (SecurityContext) this.tertiary;
		ObjectPair objectPair = (ObjectPair) object;
		AuthReceiver requestRouter = (AuthReceiver) w02.K;
		ConcurrentHashMap<ActionCallback, SecurityContext> concurrentHashMap = ((ConcurrentHashMap<ActionCallback, SecurityContext>) requestRouter.pendingRequests);
		ConnectionInfo connectionInfo = ((AuthState) objectPair.first).connection;
		connectionInfo.getClass();
		boolean bl = connectionInfo == ConnectionInfo.DEFAULT;
		boolean bl2 = !bl;
		if (!bl) {
			// The pending entry is removed before the checks, so a request rejected by them is not
			// left in pendingRequests.
			concurrentHashMap.remove(actionCallback);
			ConnectionInfo connectionInfo2 = ((AuthState) objectPair.first).connection;
			AuthResponseData authResponseData = connectionInfo2.settings;
			Function busyCheck = (Function) requestRouter.targetBusyCheck;
			ConnectionType connectionType = authResponseData.type;
			String string = authResponseData.getAddress();
			// A false busy check throws code 502, and a false sender check throws code 505. Either
			// one throws before the response is handed on below.
			if (!((Boolean) busyCheck.apply(
					new StatusInfo(connectionType, string, null, null, null, 0))).booleanValue()) {
				ErrorCode errorCode = ErrorCode.NONE;
				throw new ErrorWithCode("Target busy", 502);
			}
			if (!((Boolean) ((Function) requestRouter.senderCheck).apply(
					connectionInfo2.command.deviceName)).booleanValue()) {
				ErrorCode errorCode = ErrorCode.NONE;
				throw new ErrorWithCode("Unauthorized sender id", 505);
			}
		} else {
			concurrentHashMap.put(actionCallback, securityContext);
		}
		// Reached on both paths: the handler for the callback's target is given the response data
		// from the second half of the pair.
		requestRouter.handlerFor(actionCallback.target).notifyResponse(
				actionCallback,
				(ResponseData) objectPair.second);
		return bl2;
	}

	/**
	 * Builds an LTV response with the request's sequence number and the connection's visibility
	 * version. It returns the response paired with a new AuthState for the captured connection.
	 */
	@Override
	public Object apply(Object object, Object object2) {
		LtvProtocolHandler ltvProtocolHandler = (LtvProtocolHandler) this.primary;
		LtvRequestMessage ltvRequestMessage = (LtvRequestMessage) this.secondary;
		ConnectionInfo connectionInfo = (ConnectionInfo) this.tertiary;
		byte[] arrby = (byte[]) object;
		byte[] arrby2 = (byte[]) object2;
		int n = ltvRequestMessage.sequenceNumber;
		short s = connectionInfo.visibility.version;
		StringUtil.toHex(ltvProtocolHandler.device.getKeyMaterial(false));
		int n2 = arrby.length;
		int n3 = arrby2.length;
		// The payload is the first array followed by the second. For example, 3 and 5 bytes give
		// an 8-byte array with the second part starting at offset 3.
		byte[] arrby3 = new byte[n2 + n3];
		System.arraycopy(arrby, 0, arrby3, 0, n2);
		System.arraycopy(arrby2, 0, arrby3, n2, n3);
		LtvResponseMessage ltvResponseMessage = new LtvResponseMessage(n, s, arrby3);
		AuthState authState = new AuthState();
		authState.connection = connectionInfo;
		return new ObjectPair(authState, ltvResponseMessage);
	}
}
