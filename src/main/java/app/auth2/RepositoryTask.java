/*
 * Builds and interprets the messages exchanged while authenticating and connecting to a peer
 * device, and resolves cloud-registered devices. A single class holds four untyped arguments and
 * an integer kind, and both entry points switch on that kind. `apply` handles the following cases.
 * Kind 0 turns an `AuthRequest` plus the attributes of an `AuthMessage` into a `ServerMessage`
 * carrying a `ConnectRequest`. Kind 1 checks a verification result. Kind 2 folds a peer's P2P
 * settings and attributes back into the request's state. Every other kind encrypts the local
 * attributes and chains the result to a dispatcher. `subscribe` syncs cloud device lists once and
 * resolves a device ID for kind 4; for any other kind it checks a signature, and in both cases it
 * reports the outcome through the emitter.
 */
package app.auth2;

import app.device.proto.ConnectRequest;
import app.device.proto.DeviceCommand2;
import app.device.proto.DeviceInfo3;
import app.device.proto.P2pNetworkConfig;
import app.device.proto.PairingDetails;
import app.device.proto.PairingDetailsBuilder;
import app.device.proto.PropertyToken;
import app.device.proto.SecureCommand;
import app.device.proto.SecureCommandBuilder;
import app.device.proto.ServerMessage;

import android.os.SystemClock;

import com.google.protobuf.C_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionInfo;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceId;
import app.mde.device.DeviceType;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.SecurityContext;
import app.mde.device.SyncEvent;
import app.mde.device.TimedValue;
import app.protocol.AuthRequest;
import app.message.attr.AuthAttributeType;
import app.message.MessageBuilder;
import app.message.AuthMessage;
import app.repository.ConfigStore;
import app.error.ErrorCode;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;
import app.util.StringUtil;
import app.netutil.NetworkUtil;
import app.social.BluetoothAddressProvider;
import app.social.CloudMdeSdkInterface;
import app.functional.Function2;
import app.task.AwaitableAction;
import app.task.Task;
import app.chain.Chain;
import emitters.ConnectionEmitter;
import app.device2.BtLogFormatter;
import app.device2.CloudMdeRepository;
import app.device2.FamilyMemberConsumer;
import app.device2.IrkResolver;
import app.device2.LocalDeviceRepository;
import app.device2.MemberGroup;
import app.identity.DeviceExpiryFilter;
import app.connection.TaskDispatcher2;
import app.flags.DeviceFlags;
import app.device4.PrivacyMask;

/**
 * The runtime types of `first` to `fourth` depend on `kind`, so each branch casts them to what it
 * expects. Pairing an instance with the wrong entry point or the wrong kind ends in a
 * `ClassCastException`.
 */
public final class RepositoryTask implements Function2, AwaitableAction {

	/**
	 * `apply` special-cases 0, 1 and 2 and treats every other value as its default, while
	 * `subscribe` special-cases only 4; the two methods therefore share one selector with
	 * different ranges.
	 */
	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;

	public RepositoryTask(Object first, Object second, Object third, Object fourth, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	@Override
	public final Object apply(Object input) {
		Object fourth = this.fourth;
		Object third = this.third;
		Object second = this.second;
		int kind = this.kind;
		Object first = this.first;
		// This stays null unless a branch below builds the passkey payload. It is only read when
		// both the pairing and the secure builders are null, and in that case one of the two
		// `buildDeviceInfo` calls has always set it.
		C_2 deviceCommandBuilder = null;
		switch (kind) {
			case 0: {
				PbProtocolConverter converter = (PbProtocolConverter) first;
				ConfigStore deviceSource = converter.connection;
				AuthRequest authRequest = (AuthRequest) second;
				C_2 pairingBuilder = (PairingDetailsBuilder) third;
				C_2 secureBuilder = (SecureCommandBuilder) fourth;
				AuthMessage keygen = (AuthMessage) input;
				C_2 buildBase = PbProtocolConverter.buildBase(authRequest, true);
				// With flag 2048 no network key or LAN extras are attached; a device-info payload
				// is built only when the caller supplied neither a pairing nor a secure builder.
				if (authRequest.hasFlag(2048)) {
					if (pairingBuilder == null && secureBuilder == null) {
						deviceCommandBuilder = converter.buildDeviceInfo(authRequest);
					}
				} else {
					// `getAttribute` results are used for their length without a null check, here
					// and below, so each attribute read must return an array, possibly empty.
					byte[] networkKey = keygen.getAttribute(AuthAttributeType.NETWORK_KEY);
					k_2 networkKeyBytes = l_2.k(networkKey, 0, networkKey.length);
					k_2 lanExtrasBytes;
					// LAN extras are copied only for LAN connections; every other connection type
					// gets `l_2.K` in that slot.
					if (authRequest.command.getStatus() == ConnectionType.LAN) {
						byte[] lanExtras = keygen.getAttribute(AuthAttributeType.LAN_EXTRAS);
						lanExtrasBytes = l_2.k(lanExtras, 0, lanExtras.length);
					} else {
						lanExtrasBytes = l_2.K;
					}
					// Priority is pairing, then secure command, then device command. The same
					// order is repeated when the payload is attached to `buildBase`, so both
					// places must change together.
					if (pairingBuilder != null) {
						pairingBuilder.c();
						PairingDetails.setEncryptedNetworkKey((PairingDetails) pairingBuilder.K, networkKeyBytes);
						pairingBuilder.c();
						PairingDetails.setEncryptedLanExtras((PairingDetails) pairingBuilder.K, lanExtrasBytes);
					} else if (secureBuilder != null) {
						secureBuilder.c();
						SecureCommand.setEncryptedNetworkKey((SecureCommand) secureBuilder.K, networkKeyBytes);
						secureBuilder.c();
						SecureCommand.setEncryptedLanExtras((SecureCommand) secureBuilder.K, lanExtrasBytes);
					} else {
						deviceCommandBuilder = converter.buildDeviceInfo(authRequest);
						deviceCommandBuilder.c();
						DeviceCommand2.setEncryptedNetworkKey((DeviceCommand2) deviceCommandBuilder.K, networkKeyBytes);
						deviceCommandBuilder.c();
						DeviceCommand2.setEncryptedLanExtras((DeviceCommand2) deviceCommandBuilder.K, lanExtrasBytes);
					}
				}
				// Unlike the other two payloads, the pairing details are nested inside a peer-info
				// message before being placed on the server message.
				if (pairingBuilder != null) {
					C_2 buildPeerInfo = converter.buildPeerInfo(authRequest.metaData, true);
					buildPeerInfo.c();
					DeviceInfo3.setSharedKeyDevice((DeviceInfo3) buildPeerInfo.K, (PairingDetails) pairingBuilder.a());
					buildBase.c();
					ServerMessage.setWhatIdentify((ServerMessage) buildBase.K, (DeviceInfo3) buildPeerInfo.a());
				} else if (secureBuilder != null) {
					buildBase.c();
					ServerMessage.setWhatCertificate((ServerMessage) buildBase.K, (SecureCommand) secureBuilder.a());
				} else {
					buildBase.c();
					ServerMessage.setWhatPasskey((ServerMessage) buildBase.K, (DeviceCommand2) deviceCommandBuilder.a());
				}
				buildBase.c();
				ServerMessage.setIsSuccessful((ServerMessage) buildBase.K);
				C_2 requestBuilder = ConnectRequest.newBuilder();
				// Flag 2048 sends only encrypted sending data. Flag 256 sends the local MAC
				// converted by `parseColonHex`. Otherwise the MAC goes as text together with the
				// device ID from `toByteString(false, true)`. If both flags are set, 2048 wins.
				if (authRequest.hasFlag(2048)) {
					byte[] sendingData = keygen.getAttribute(AuthAttributeType.SENDING_DATA);
					k_2 sendingDataBytes = l_2.k(sendingData, 0, sendingData.length);
					requestBuilder.c();
					ConnectRequest.setEncryptedSendingData((ConnectRequest) requestBuilder.K, sendingDataBytes);
				} else if (authRequest.hasFlag(256)) {
					byte[] parseColonHex = StringUtil.parseColonHex((String) ((LocalDeviceRepository) deviceSource).macAddress);
					k_2 addressBytes = l_2.k(parseColonHex, 0, parseColonHex.length);
					requestBuilder.c();
					ConnectRequest.setP2PAddress((ConnectRequest) requestBuilder.K, addressBytes);
				} else {
					k_2 addressUtf8 = l_2.l((String) ((LocalDeviceRepository) deviceSource).macAddress);
					requestBuilder.c();
					ConnectRequest.setP2PAddress((ConnectRequest) requestBuilder.K, addressUtf8);
					k_2 deviceIdBytes = converter.toByteString(false, true);
					requestBuilder.c();
					ConnectRequest.setDeviceId((ConnectRequest) requestBuilder.K, deviceIdBytes);
				}
				AuthResponseData awareFactory = authRequest.authResponseData;
				byte[] p2pExtras = keygen.getAttribute(AuthAttributeType.P2P_EXTRAS);
				// A P2P config is attached either for a P2P response that has a requested
				// frequency above zero or a nonzero mode, or whenever P2P extras are non-empty.
				// For example, a LAN response with a 16-byte extras attribute still gets a config,
				// with frequency and role copied as they are, even if both are 0.
				if ((awareFactory.type == ConnectionType.P2P && (awareFactory.requestedFrequency > 0 || awareFactory.mode != 0)) || p2pExtras.length > 0) {
					C_2 configBuilder = P2pNetworkConfig.newBuilder();
					int frequency = awareFactory.requestedFrequency;
					configBuilder.c();
					P2pNetworkConfig.setP2pFrequency((P2pNetworkConfig) configBuilder.K, frequency);
					int role = awareFactory.mode;
					configBuilder.c();
					P2pNetworkConfig.setP2pRole((P2pNetworkConfig) configBuilder.K, role);
					if (p2pExtras.length > 0) {
						k_2 p2pExtrasBytes = l_2.k(p2pExtras, 0, p2pExtras.length);
						configBuilder.c();
						P2pNetworkConfig.setEncryptedP2PExtras((P2pNetworkConfig) configBuilder.K, p2pExtrasBytes);
					}
					// The secret is optional: null or zero length leaves network info unset
					// instead of sending an empty field.
					byte[] payload = awareFactory.secret;
					if (payload != null && payload.length > 0) {
						k_2 payloadBytes = l_2.k(payload, 0, payload.length);
						configBuilder.c();
						P2pNetworkConfig.setNetworkInfo((P2pNetworkConfig) configBuilder.K, payloadBytes);
					}
					requestBuilder.c();
					ConnectRequest.setConnectivity((ConnectRequest) requestBuilder.K, (P2pNetworkConfig) configBuilder.a());
				}
				byte[] customData = keygen.getAttribute(AuthAttributeType.CUSTOM_DATA);
				if (customData.length > 0) {
					k_2 customDataBytes = l_2.k(customData, 0, customData.length);
					requestBuilder.c();
					ConnectRequest.setEncryptedCustomData((ConnectRequest) requestBuilder.K, customDataBytes);
				}
				// The property token is added only for device types whose `isTrusted()` returns
				// false.
				if (!authRequest.deviceType.isTrusted()) {
					C_2 tokenBuilder = PropertyToken.newBuilder();
					tokenBuilder.c();
					PropertyToken.setProperty((PropertyToken) tokenBuilder.K);
					requestBuilder.c();
					ConnectRequest.setToken((ConnectRequest) requestBuilder.K, (PropertyToken) tokenBuilder.a());
				}
				ConnectRequest connectRequest = (ConnectRequest) requestBuilder.a();
				buildBase.c();
				ServerMessage.setRequestData((ServerMessage) buildBase.K, connectRequest);
				return (ServerMessage) buildBase.a();
			}
			case 1: {
				ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) first;
				byte[] verificationId = (byte[]) second;
				DeviceType deviceType = (DeviceType) third;
				ConnectionInfo connectionInfo = (ConnectionInfo) fourth;
				Boolean verified = (Boolean) input;
				// Only the length of the verification ID is logged, never its bytes.
				AppLog.info(protocolHandlerBase.tag, "verifyAuthData", "ret=" + verified + ", verificationIdLen=" + verificationId.length);
				// Unboxing means a null input throws a `NullPointerException` rather than taking
				// this branch. A false result becomes an `ErrorWithCode` with code 505, which
				// propagates out of `apply`.
				if (!verified) {
					ErrorCode code = ErrorCode.NONE;
					throw new ErrorWithCode("unknown " + deviceType, 505);
				}
				// On success the result is the `ConnectionInfo` captured at construction, not
				// anything derived from the input.
				return connectionInfo;
			}
			case 2: {
				ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) first;
				AuthRequest authRequest = (AuthRequest) second;
				P2pNetworkConfig p2pNetworkConfig = (P2pNetworkConfig) third;
				PropertyToken propertyToken = (PropertyToken) fourth;
				AuthMessage keygen = (AuthMessage) input;
				AuthResponseData awareFactory = authRequest.authResponseData;
				Command command = authRequest.command;
				// Role 0 means the peer negotiated no P2P role, and then frequency, role and
				// network info are all left untouched. A non-positive frequency keeps the existing
				// value while role and network info are still replaced.
				int p2pRole = p2pNetworkConfig.getP2pRole();
				if (p2pRole != 0) {
					int p2pFrequency = p2pNetworkConfig.getP2pFrequency();
					if (p2pFrequency > 0) {
						awareFactory.frequency = p2pFrequency;
					}
					awareFactory.role = p2pRole;
					awareFactory.networkInfo = NetworkUtil.toByteArrayOrNull(p2pNetworkConfig.getNetworkInfo());
				}
				// Only the lowest bit is tested, so for example 3 sets the handover and 2 does
				// not. The flag is only ever set to true here, never cleared.
				if ((p2pNetworkConfig.getLanHandover() & 1) != 0) {
					awareFactory.lanHandover = true;
				}
				byte[] p2pAddress = keygen.getAttribute(AuthAttributeType.P2P_ADDRESS);
				// An empty address attribute keeps any address already stored.
				if (p2pAddress.length > 0) {
					awareFactory.address = StringUtil.toColonHex(p2pAddress);
				}
				awareFactory.p2pName = NetworkUtil.convertP2pName(command.getStatus(), keygen);
				SecurityContext securityContext = authRequest.securityContext;
				byte[] token = keygen.getAttribute(AuthAttributeType.TOKEN);
				// The lifetime is minutes times 60000L, computed in long arithmetic: 30 minutes
				// gives 1,800,000 ms. No token means any existing key material is kept.
				if (token.length > 0) {
					securityContext.keyMaterial = new Envelope(MessageKind.REQUEST, command.deviceName, token, propertyToken.getValidDurationMinutes() * 60000L);
				}
				NetworkUtil.parseCustomData(securityContext, keygen);
				// The `ConnectionInfo` is created only after all mutations above, so it sees the
				// updated response data and security context.
				ConnectionInfo connectionInfo = new ConnectionInfo(authRequest.command, securityContext, authRequest.authMethod, authRequest.deviceType, awareFactory, authRequest.metaData, authRequest.featureFlags);
				protocolHandlerBase.handler.updateSendingConnectivity(connectionInfo);
				AuthState authState = new AuthState();
				authState.connection = connectionInfo;
				return authState;
			}
			default: {
				// Builds the local side's attributes (P2P address, P2P extras, token and custom
				// data), encrypts them with the shared key repository, and hands the resulting
				// task to a dispatcher constructed with the handler, connection and server
				// message.
				ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) first;
				SecurityContext securityContext = (SecurityContext) second;
				DeviceInfoHolder deviceInfoHolder = (DeviceInfoHolder) third;
				ServerMessage serverMessage = (ServerMessage) fourth;
				ConnectionInfo connectionInfo = (ConnectionInfo) input;
				PbProtocolConverter converter = protocolHandlerBase.handler;
				MessageBuilder create = MessageBuilder.create(securityContext, deviceInfoHolder.needsAuth);
				create.put(AuthAttributeType.P2P_ADDRESS, StringUtil.parseColonHex((String) ((LocalDeviceRepository) converter.connection).macAddress));
				create.put(AuthAttributeType.P2P_EXTRAS, converter.buildP2pExtras(connectionInfo.command.getStatus(), connectionInfo.command.deviceName));
				AuthAttributeType attributeType = AuthAttributeType.TOKEN;
				Envelope envelope = securityContext.keyMaterial;
				// With no key material an empty byte array is written, so the token attribute is
				// always present in the built message.
				create.put(attributeType, envelope != null ? envelope.payload : SecurityContext.EMPTY_BYTES);
				// The custom data depends on whether the privacy-transfer flag is set on the
				// connection's features and whether a nickname exists.
				create.put(AuthAttributeType.CUSTOM_DATA, converter.buildExtraData(DeviceFlags.PRIVACY_TRANSFER.isSet(connectionInfo.feature), connectionInfo.visibility.nickname != null, true, null));
				create.deviceType = deviceInfoHolder.deviceType;
				MessageBuilder build = create.build();
				Task schedule = converter.sharedKeyRepository.encrypt(build);
				TaskDispatcher2 taskDispatcher = new TaskDispatcher2(protocolHandlerBase, connectionInfo, serverMessage, 14);
				return new Chain(schedule, taskDispatcher, 1);
			}
		}
	}

	@Override
	public final void subscribe(ConnectionEmitter connectionEmitter) {
		switch (this.kind) {
			case 4: {
				CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.first;
				DeviceType deviceType = (DeviceType) this.second;
				byte[] groupId = (byte[]) this.third;
				DeviceId deviceId = (DeviceId) this.fourth;
				// The labelled block lets a failed SDK call skip the rest of the sync without
				// aborting the lookup; the address resolution below then runs against whatever the
				// cache already holds.
				DeviceType myDevice = DeviceType.MY_DEVICE;
				// a failed sync still falls through to the address lookup below
				sync: {
					if (deviceType == myDevice) {
						if (cloudMdeRepository.myDeviceSynced) {
							AppLog.debug("CloudMdeRepository", "syncMyDevices", "already synced");
						} else {
							List deviceDetails;
							try {
								AppLog.info("CloudMdeRepository", "syncMyDevices", "calling getDeviceDetails");
								deviceDetails = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).getDeviceDetails();
							} catch (Exception e) {
								AppLog.errorWithCause("CloudMdeRepository", "syncMyDevices", e);
								break sync;
							}
							// The synced flag is set only after a successful fetch, so a thrown
							// exception leaves it false and the next call retries. A null list is
							// stored as empty and still counts as synced.
							cloudMdeRepository.myDeviceSynced = true;
							List members = deviceDetails == null ? Collections.EMPTY_LIST : deviceDetails;
							cloudMdeRepository.keyCache.putMembers(myDevice, cloudMdeRepository.account.digest, members);
							cloudMdeRepository.listeners.dispatch(SyncEvent.ACCOUNT_DEVICES_UPDATED);
						}
					} else if (cloudMdeRepository.familyDeviceSynced) {
						AppLog.debug("CloudMdeRepository", "syncFamilyDevices", "already synced");
					} else {
						HashMap familyDeviceDetails;
						try {
							AppLog.info("CloudMdeRepository", "syncFamilyDevices", "calling getFamilyDeviceDetails");
							familyDeviceDetails = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).getFamilyDeviceDetails();
						} catch (Exception e) {
							AppLog.errorWithCause("CloudMdeRepository", "syncFamilyDevices", e);
							break sync;
						}
						cloudMdeRepository.familyDeviceSynced = true;
						// The cache is told that family devices changed before each entry of the
						// map is fed to `FamilyMemberConsumer`. The update event is dispatched
						// even when the SDK returned null.
						cloudMdeRepository.keyCache.onDeviceTypeChanged(DeviceType.FAMILY_DEVICE);
						if (familyDeviceDetails != null) {
							familyDeviceDetails.forEach(new FamilyMemberConsumer(cloudMdeRepository));
						}
						cloudMdeRepository.listeners.dispatch(SyncEvent.FAMILY_UPDATED);
					}
				}
				IrkResolver keyCache = cloudMdeRepository.keyCache;
				String groupHex = StringUtil.toHex(groupId);
				DeviceDetail detail;
				// The group lookup, cache read, list reordering and cache update all happen under
				// `keyCache.lock`, so concurrent resolutions cannot interleave their changes to
				// `addresses` or `cache`.
				synchronized (keyCache.lock) {
					String label;
					MemberGroup group;
					// `MY_DEVICE` ignores `groupId` and uses `myMembers`; any other type looks up
					// the group by the hex form of `groupId`.
					if (deviceType == DeviceType.MY_DEVICE) {
						group = keyCache.myMembers;
						label = "MyDevice";
					} else {
						group = (MemberGroup) keyCache.groupsByKey.get(groupHex);
						label = "Family " + PrivacyMask.maskDeviceId(groupHex);
					}
					// An unknown group yields `EMPTY` and is not cached, so the next call looks
					// the group up again.
					if (group == null) {
						AppLog.error("IrkRepository", "resolve", "unknown " + label);
						detail = DeviceDetail.EMPTY;
					} else {
						// A cache hit is returned without rescanning. Because `EMPTY` results are
						// also cached below, a previous not-found answer is served from the cache
						// as well.
						TimedValue cached = (TimedValue) group.cache.get(deviceId);
						if (cached != null) {
							detail = (DeviceDetail) cached.value;
						} else {
							detail = null;
						}
						if (detail == null) {
							StringBuilder builder = new StringBuilder(256);
							BtLogFormatter matcher = new BtLogFormatter(keyCache, deviceId, builder);
							Iterator iterator = group.addresses.iterator();
							int index = 0;
							// The scan is linear; the matcher receives each detail with its
							// position and appends trace text to `builder`, which only feeds the
							// debug log.
							while (true) {
								if (!iterator.hasNext()) {
									detail = DeviceDetail.EMPTY;
									break;
								}
								detail = (DeviceDetail) iterator.next();
								if ((Boolean) matcher.apply(detail, index)) {
									break;
								}
								index++;
							}
							// move the match to the front so it is tried first next time
							if (detail.isValid()) {
								LinkedList addresses = group.addresses;
								addresses.remove(detail);
								addresses.addFirst(detail);
							}
							AppLog.debug("IrkRepository", "getMatchingAddress",
									label + ", " + deviceId + ", ret=" + (detail.isValid() ? "[Resolved] " + detail : "[Not Found]") + " step{" + builder + "}");
							long elapsedRealtime = SystemClock.elapsedRealtime();
							HashMap cache = group.cache;
							// Pruning runs only when the map already holds more than 10 entries:
							// with 10 nothing is removed and the new entry makes 11, and the next
							// miss triggers the `DeviceExpiryFilter` pass before inserting.
							if (cache.size() > 10) {
								cache.values().removeIf(new DeviceExpiryFilter(5, elapsedRealtime));
							}
							// `elapsedRealtime` counts from boot and does not follow wall-clock
							// changes, so entry ages stay consistent if the user changes the time.
							cache.put(deviceId, new TimedValue(elapsedRealtime, detail));
						}
					}
				}
				// Emission happens after the lock is released, so emitter callbacks never run
				// while holding `keyCache.lock`.
				if (detail.isValid()) {
					connectionEmitter.emit(detail);
				} else {
					connectionEmitter.onError(new SimpleNameException("no matching " + deviceType + ", " + deviceId + " of " + PrivacyMask.maskDeviceId(StringUtil.toHex(groupId))));
				}
				return;
			}
			default: {
				CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.first;
				byte[] data = (byte[]) this.second;
				byte[] signature = (byte[]) this.third;
				String value = (String) this.fourth;
				cloudMdeRepository.getClass();
				try {
					// Any exception from the SDK is passed to `onError` instead of escaping
					// `subscribe`; otherwise the boolean result is emitted whether true or false.
					boolean verify = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).verify(data, signature, value);
					AppLog.debug("CloudMdeRepository", "verifySign", "ret=" + verify);
					connectionEmitter.emit(Boolean.valueOf(verify));
				} catch (Exception e) {
					connectionEmitter.onError(e);
				}
				return;
			}
		}
	}
}
