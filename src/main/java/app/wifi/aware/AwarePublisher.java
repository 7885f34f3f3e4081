/*
 * Runs the publish side of a Wi-Fi Aware session. It builds a PublishConfig whose service-specific
 * info is the local device's contactId and whose optional match filter is encrypted with that same
 * info, then passes it to the platform with the shared discovery callback. Peer operations chain
 * AwareSessionBase.connectPeer into PeerConnectStep. disconnect sends a BYE command and then
 * clears the peer.
 */
package app.wifi.aware;

import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.WifiAwareSession;

import java.util.List;

import broadcast.BroadcastManagerImpl;
import app.chain.Chain;
import app.text.StringUtils;
import app.config.AppConfig;
import app.crypto.CipherUtil;
import app.device.proto.ByeInfo;
import app.device.proto.CommandType;
import app.device.proto.Envelope;
import app.device2.LocalDeviceRepository;
import app.flow.Publisher;
import app.mde.device.AwarePeer;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import observers.ConsumerObserver;
import app.aware.AwareManagerHost;
import app.platform.PublisherHost;
import app.task.Task;
import app.store.DeviceStore;
import sources.DelayedTask;
import app.util.AppLog;

public final class AwarePublisher extends AwareSessionBase implements PublisherHost, app.session.ServerHandle {
    public byte messageSeq;
    public PublishConfig publishConfig;
    public final DiscoveryConfig publishKey;
    public ConsumerObserver publishTask;

    public AwarePublisher(ServiceContainer components, AwareManagerHost platformConfig, BroadcastManagerImpl netListener) {
        super(components, platformConfig, netListener);
        DiscoveryConfig discoveryConfig = new DiscoveryConfig("PUB", true);
        this.publishKey = discoveryConfig;
        // Seeded from the object's hash code truncated to a byte and pre-incremented before each
        // encrypted filter, so it wraps within byte range.
        this.messageSeq = (byte) hashCode();
        this.logTag = "AwarePublisher";
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final Chain createPeerOperation(PeerState peerState) {
        Chain pipeline = connectPeer(peerState);
        // Once the attach-and-connect chain yields an endpoint, PeerConnectStep.apply binds the
        // peer and starts sending.
        return new Chain(pipeline, new PeerConnectStep(this, peerState), 0);
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final String getServiceName() {
        return "PUB";
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final boolean isSubscriber() {
        return false;
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final void restartSession() {
        DeviceStore manager = this.publishManager;
        // Acts only when USD is enabled and a publish config already exists; before the first
        // publish this does nothing.
        if (manager.isUsdEnabled()) {
            PublishConfig publishConfig = this.publishConfig;
            if (publishConfig != null) {
                manager.setUsdEnabledForPublish(publishConfig);
            }
        }
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final byte[] getServiceSpecificInfo() {
        LocalDevice localDevice = (LocalDevice) ((LocalDeviceRepository) this.connectionManager).cacheLock;
        byte[] serviceSpecificInfo = localDevice.contactId;
        // A device without a contactId publishes an empty byte array.
        return serviceSpecificInfo != null ? serviceSpecificInfo : new byte[0];
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final void publish(WifiAwareSession awareSession) {
        PublishConfig.Builder builder = new PublishConfig.Builder().setServiceName("AwareSecureNetwork").setServiceSpecificInfo(getServiceSpecificInfo());
        byte[] matchFilter = this.publishKey.matchFilter;
        if (matchFilter != null) {
            builder.setMatchFilter(List.of(CipherUtil.encrypt(matchFilter, getServiceSpecificInfo(), ++this.messageSeq)));
        }
        this.publishConfig = builder.build();
        String logTag = this.logTag;
        String str = "publishConfig@" + this.publishConfig.hashCode();
        AppLog.info(logTag, "publish", str);
        // Runs after publishConfig is assigned, so the USD path receives the config just built
        // rather than the previous one.
        restartSession();
        PublishConfig publishConfig = this.publishConfig;
        awareSession.publish(publishConfig, this.discoveryCallback, this.awareConfig.mainHandler);
    }

    @Override // app.wifi.aware.AwareSessionBase
    public final Task disconnect(PeerState peerState) {
        Task sendByeMessage;
        AwarePeer awarePeer = peerState.awarePeer;
        if (awarePeer != null) {
            byte[] netName = getServiceSpecificInfo();
            int seqNum = AwareFollowUp.nextSequenceId();
            com.google.protobuf.C_2 base = AwareFollowUp.buildFollowUpMessage(CommandType.BYE, seqNum, awarePeer.peerName, netName);
            ByeInfo info = ByeInfo.getDefaultInstance();
            base.c();
            Envelope.setBye((Envelope) base.K, info);
            byte[] envelopeBytes = ((Envelope) base.a()).toByteArray();
            AwareFollowUp request = new AwareFollowUp(awarePeer, "BYE", seqNum, envelopeBytes);
            sendByeMessage = sendCommand(request, 0);
        } else {
            sendByeMessage = StringUtils.failedTask("awarePeer is not set");
        }
        Task clearAndTimeout = new DelayedTask(3, sendByeMessage, new PeerConnectStep(this, peerState));
        AppConfig appConfig = AppConfig.DISCONNECT_TIMEOUT;
        return clearAndTimeout.timeout(appConfig.timeoutValue, appConfig.timeoutUnit, this.awareConfig.getDefaultScheduler()).onErrorReturnValue(Boolean.TRUE);
    }
}
