/*
 * Sends one AwareFollowUp through the owner's discovery session and reports the outcome to the
 * subscriber's emitter through a ResultConsumer. b records the message in the owner's pending map
 * keyed by its id, and run removes that entry again.
 */
package app.wifi.aware;

import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.PeerHandle;

import app.text.StringUtils;
import app.util.AppLog;
import wifi.p2p.ResultConsumer;

public final class SendMessageTask implements V1.o_2, Y1.a_2 {
    public final AwareSessionBase owner;
    public final AwareFollowUp message;

    public SendMessageTask(AwareSessionBase instance, AwareFollowUp message) {
        this.owner = instance;
        this.message = message;
    }

    @Override
    public void b(i2.a_2 emitter) {
        int messageId = message.messageId;
        // Registered before the session check, so even a failed send leaves an entry until run
        // removes it. An earlier message with the same id is replaced.
        owner.pendingMessages.put(messageId, message);

        owner.restartSession();
        DiscoverySession discoverySession = owner.discoverySession;
        ResultConsumer actionCallback = new ResultConsumer(emitter, 4);

        byte[] data = message.payload;
        String tag = message.logTag;
        if (discoverySession == null) {
            AppLog.e(tag, "sendAwareMessage", "DiscoverySession is not set ");
            actionCallback.accept(Boolean.FALSE);
            return;
        }

        PeerHandle handle = message.peer.handle;
        StringBuilder sendBuilder = new StringBuilder("peerHandle@");
        sendBuilder.append(handle.hashCode());
        sendBuilder.append(", ");
        StringUtils.logSend(sendBuilder.append(message.label).append(", seq=").append(messageId).append(", size="),
                data.length, tag, "sendAwareMessage");
        try {
            // sendResult is set before sendMessage runs; if sendMessage throws, false is reported
            // directly instead.
            message.sendResult = actionCallback;
            discoverySession.sendMessage(handle, messageId, data);
        } catch (Exception e) {
            AppLog.exception(tag, "sendAwareMessage", e);
            actionCallback.accept(Boolean.FALSE);
        }
    }

    @Override
    public void run() {
        owner.pendingMessages.remove(Integer.valueOf(message.messageId));
    }
}
