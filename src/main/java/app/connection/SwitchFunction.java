/*
 * Bundles several one-argument operations behind one Function, chosen by kind. Each case casts
 * target and the argument to the types it needs, so a kind must be built with a matching target.
 * The cases cover device lookup, visibility-based acceptance, LAN address decoding, channel server
 * creation, counters and sending a data chunk over an aware session. Any kind not listed in the
 * switch, such as 10, takes the sending path.
 */
package app.connection;

import android.net.Uri;

import app.auth.AuthFactory;
import app.ble.AwareChannelClient;
import app.ble.AwareChannelServer;
import app.ble.BleCocListener;
import app.ble.BleExtAdvChannelServer;
import app.ble.BleGattServerChannel;
import app.ble.TcpSocketServer;
import app.aware.ClientHandle;
import app.component.ComponentHolder;
import app.continuity.discovery.UsdDiscoveryResponder;
import app.device.proto.DataChunk;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageEnvelopeBuilder;
import app.device.proto.NetworkAddress;
import app.device.proto.Payload;
import app.device2.LocalDeviceRepository;
import app.session.AppSessionManager;
import app.identity.Advertiser;
import app.hub.HubClient;
import app.identity.IdentityResponder;
import app.identity.PacketFactory;
import app.lan.LanHelperImpl;
import app.mde.device.DeviceIdentity;
import app.mde.device.InterfaceType;
import app.mde.device.DeviceLinkState;
import app.media.BindingKey;
import app.netutil.NetworkUtil;
import app.nsd.NsdServerRepository;
import app.registry.Registry;
import app.social.ContinuityDiscoveryManager;
import app.store.DeviceStore;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import bluetooth.SourceHolder;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import sca.keystore.ProviderCall;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class SwitchFunction implements java.util.function.Function
{
    public SwitchFunction(int i, Object obj)
    {
        this.kind = i;
        this.target = obj;
    }

    public final Object apply(Object obj)
    {
        int i = kind;
        Object obj1 = target;
        switch (i)
        {
        default:
            {
                // Any kind outside 0–9 lands here. The chunk's serialized bytes become the Payload
                // data, that Payload is set as the envelope's authentication field, and the
                // envelope is sent to the peer id from the client's config.
                AwareChannelClient client = (AwareChannelClient)obj1;
                AbstractMessageLite chunk = (DataChunk)obj;
                ClientHandle session = client.transport;
                String peerId = client.config.peerId;
                MessageEnvelopeBuilder envelope = MessageEnvelope.newBuilder();
                GeneratedMessageLite.Builder payload = Payload.newBuilder();
                ByteString data = chunk.toByteString();
                // copyOnWrite makes the builder's instance writable before the static setter
                // mutates it directly; the envelope gets the same step before its field is set.
                payload.copyOnWrite();
                Payload.setData((Payload)payload.instance, data);
                envelope.copyOnWrite();
                MessageEnvelope.setAuthentication((MessageEnvelope)envelope.instance, (Payload)payload.build());
                return ((AwareSessionBase)session).sendMessage(peerId, envelope);
            }

        case 8: // '\b'
            {
                LanHelperImpl helper = (LanHelperImpl)obj1;
                byte[] bytes = (byte[])obj;
                // Null or empty bytes skip parsing and return DeviceLinkState.EMPTY.
                if (bytes != null && bytes.length > 0)
                {
                    try
                    {
                        NetworkAddress address = NetworkAddress.parseFrom(bytes);
                        byte[] rawAddress = address.getIpAddress().toByteArray();
                        String hostAddress;
                        // getByAddress throws for a raw address of illegal length, such as 5
                        // bytes; the error is logged and the host then ends up as an empty string.
                        try
                        {
                            hostAddress = InetAddress.getByAddress(rawAddress).getHostAddress();
                        }
                        catch (Exception exception)
                        {
                            AppLog.error("IpAddressUtil", "getIpAddressString", " " + exception.getMessage());
                            hostAddress = null;
                        }
                        if (hostAddress == null)
                            hostAddress = "";
                        InterfaceType type;
                        // Wire codes 1 to 5 map to WLAN, AWARE, P2P, P2P_WLAN and HOTSPOT; any
                        // other code, including 0, gives NONE.
                        switch (address.getNetworkInterfaceType())
                        {
                        case 1:
                            type = InterfaceType.WLAN;
                            break;
                        case 2:
                            type = InterfaceType.AWARE;
                            break;
                        case 3:
                            type = InterfaceType.P2P;
                            break;
                        case 4:
                            type = InterfaceType.P2P_WLAN;
                            break;
                        case 5:
                            type = InterfaceType.HOTSPOT;
                            break;
                        default:
                            type = InterfaceType.NONE;
                            break;
                        }
                        // A blank host or a NONE type falls through to DeviceLinkState.EMPTY, so partial
                        // info is never returned.
                        if (!hostAddress.isEmpty() && type != InterfaceType.NONE)
                            return NetworkUtil.getLocalLanInfo(hostAddress, type, 0, false, ((NsdServerRepository)helper.nsdRepository).getAllNetworkInterfaces());
                    }
                    catch (Exception exception)
                    {
                        // Parse failures are logged and also end in DeviceLinkState.EMPTY.
                        AppLog.exception("LanHelperImpl", "getLanInfo", exception);
                    }
                }
                return DeviceLinkState.EMPTY;
            }

        case 1: // '\001'
            {
                IdentityResponder responder = (IdentityResponder)obj1;
                String id = (String)obj;
                Registry registry = ((HubClient) responder.hubClient).devices;
                boolean accept = true;
                // A nonzero acceptOverride skips every check and accepts. Otherwise the visibility
                // ordinal decides: 1 needs a known trusted device, 2 needs a known device whose
                // type ordinal is 2 to 5, 3 accepts any id, and any other ordinal, such as 0,
                // rejects.
                if (responder.acceptOverride == 0)
                {
                    int policy = responder.scheduler.getVisibilityType().ordinal();
                    if (policy == 1)
                    {
                        DeviceIdentity device = ((LocalDeviceRepository)registry).findDevice(id);
                        if (device == null || !device.type.isTrusted())
                            accept = false;
                    } else
                    if (policy == 2)
                    {
                        DeviceIdentity device = ((LocalDeviceRepository)registry).findDevice(id);
                        if (device != null)
                        {
                            int state = device.type.ordinal();
                            // Under policy 2, a known device with type ordinal 4 is accepted,
                            // while one with ordinal 1 or 6 is rejected.
                            if (state != 2 && state != 3 && state != 4 && state != 5)
                                accept = false;
                        } else
                        {
                            accept = false;
                        }
                    } else
                    if (policy != 3)
                    {
                        accept = false;
                    }
                }
                return Boolean.valueOf(accept);
            }

        case 7: // '\007'
            {
                Integer count = (Integer)((UsdDiscoveryResponder)obj1).pendingResponses.get((String)obj);
                // An id with no pending entry counts as 0 rather than null.
                return Integer.valueOf(count != null ? count.intValue() : 0);
            }

        case 4: // '\004'
            return new Advertiser((String)obj, ((PacketFactory)(SourceHolder)obj1).context);

        case 9: // '\t'
            {
                AuthFactory factory = (AuthFactory)obj1;
                int channelKind = ((Integer)obj).intValue();
                ComponentHolder components = factory.components;
                // Channel kinds 0 to 3 give the GATT, CoC, TCP and aware servers; any other value,
                // such as -1 or 7, gives the extended-advertising server.
                return channelKind == 0 ? new BleGattServerChannel(new AppSessionManager(components, 4))
                        : channelKind == 1 ? new BleCocListener(components)
                        : channelKind == 2 ? new TcpSocketServer("tcp", components)
                        : channelKind == 3 ? new AwareChannelServer(components, factory.keyStore) : new BleExtAdvChannelServer(factory.cacheStore);
            }

        case 0: // '\0'
            // This is the same lookup that case 1 uses for acceptance, where a null result means
            // the id is unknown.
            return ((LocalDeviceRepository)(Registry)obj1).findDevice((String)obj);

        case 5: // '\005'
            // getAndIncrement returns the count before the increment, so counts 0, 1 and 2 yield 0
            // and counts 3, 4 and 5 yield 1; each result repeats for three calls.
            return Integer.valueOf(((AtomicInteger)obj1).getAndIncrement() / 3);

        case 3: // '\003'
            return ((DeviceStore)obj1).frequencyToChannel((Integer)obj);

        case 2: // '\002'
            // Unlike most cases, the target here is a value, the Uri, and it is passed to
            // ProviderCall together with the String argument.
            return new ProviderCall((Uri)obj1, (String)obj);

        case 6: // '\006'
            // The manager's own discoveryListener is passed together with the binding key, so the
            // caller supplies only the key.
            return ((ContinuityDiscoveryManager)obj1).resolveDevice(((ContinuityDiscoveryManager)obj1).discoveryListener, (BindingKey)obj);
        }
    }

    /**
     * kind selects the branch in apply, and target is cast inside that branch, so the two must
     * agree; for example, kind 5 needs an AtomicInteger target.
     */
    public final int kind;
    public final Object target;
}
