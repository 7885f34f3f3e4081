/*
 * Describes one Wi-Fi Aware follow-up message: its peer, a label, its sequence id and its raw
 * payload. It also builds the Envelope header with command type, sequence, and colon-separated
 * source and target addresses. Sequence ids come from one counter shared by every instance.
 */
package app.wifi.aware;

import app.device.proto.CommandType;
import app.device.proto.Envelope;
import app.device.proto.EnvelopeBuilder;
import app.device4.PrivacyMask;
import app.mde.device.AwarePeer;
import app.util.StringUtil;
import wifi.p2p.ResultConsumer;

public final class AwareFollowUp {
    public final AwarePeer peer;
    public final String logTag;
    public final String label;
    public final int messageId;
    public final byte[] payload;
    /**
     * Static and shared by all instances; it holds the last id handed out.
     */
    public static int sequenceCounter;
    public ResultConsumer sendResult;

    public AwareFollowUp(AwarePeer awarePeer, String label, int sequenceNumber, byte[] payload) {
        this.logTag = "AwareFollowUp(" + PrivacyMask.maskDeviceId(awarePeer.peerName) + ")";
        peer = awarePeer;
        this.label = label;
        this.messageId = sequenceNumber;
        this.payload = payload;
    }

    // Sequence ids cycle through 1..254
    public static int nextSequenceId() {
        // Trace: at 253 the counter becomes 254 and 254 is returned. At 254 the check passes, the
        // counter is reset to 1 and 1 is returned. The very first call returns 1.
        if (sequenceCounter++ >= 0xFE) {
            sequenceCounter = 1;
        }
        return sequenceCounter;
    }

    public static EnvelopeBuilder buildFollowUpMessage(CommandType commandType, int messageId, String hexAddress, byte[] hardwareAddress) {
        EnvelopeBuilder followUpMessage;

        followUpMessage = Envelope.newBuilder();
        // Every setter on instance is preceded by copyOnWrite; a new field set here should keep
        // that pairing.
        followUpMessage.copyOnWrite();
        Envelope.setCommandType((Envelope) followUpMessage.instance, commandType);
        followUpMessage.copyOnWrite();
        Envelope.setSequence((Envelope) followUpMessage.instance, messageId);

        String stringBuilder = StringUtil.toColonHex(hardwareAddress);
        followUpMessage.copyOnWrite();
        Envelope.setSourceAddress((Envelope) followUpMessage.instance, stringBuilder);

        // Separate each pair of hex digits with a colon
        StringBuilder hexBuilder = new StringBuilder(32);
        // Example: "a1b2c3" becomes "a1:b2:c3", with no colon after the last pair.
        int a = hexAddress.length();
        for (int i = 0; i < a - 1; i += 2) {
            hexBuilder.append(hexAddress.charAt(i));
            hexBuilder.append(hexAddress.charAt(i + 1));
            if (i < a - 2) {
                hexBuilder.append(":");
            }
        }
        String targetAddress = hexBuilder.toString();
        followUpMessage.copyOnWrite();
        Envelope.setTargetAddress((Envelope) followUpMessage.instance, targetAddress);
        return followUpMessage;
    }
}
