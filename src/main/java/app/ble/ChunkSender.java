/*
 * Turns one chunk into a send task, in one of two modes chosen by kind. Kind 0 wraps a DataChunk's
 * serialized bytes as the authentication payload of an envelope and sends it to a peer over the
 * Aware server session. Other kinds send a raw LTV fragment as a request command through the
 * client's command communicator and record its command id as pending.
 */
package app.ble;

import api.base.BaseContract;
import app.auth2.LtvRequestMessage;
import app.device.proto.DataChunk;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageEnvelopeBuilder;
import app.device.proto.Payload;
import app.identity.PacketFactory;
import app.mde.device.MessageKind;
import app.session.ServerHandle;
import app.command.ActionCommandCommunicator;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import com.google.protobuf.C_2;
import java.util.function.Function;

public final class ChunkSender implements Function {
   public final Object owner;
   public final Object argument;
   public final int kind;

   public ChunkSender(int kind, Object owner, Object argument) {
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   @Override
   public final Object apply(Object arg0) {
      switch(this.kind) {
      case 0:
         AwareChannelServer server = (AwareChannelServer)this.owner;
         String targetId = (String)this.argument;
         com.google.protobuf.a_2 chunkMessage = (DataChunk)arg0;
         ServerHandle transport = server.transport;
         MessageEnvelopeBuilder envelope = MessageEnvelope.newBuilder();
         C_2 payload = Payload.newBuilder();
         com.google.protobuf.k_2 data = chunkMessage.d();
         payload.c();
         Payload.setData((Payload)payload.K, data);
         envelope.c();
         MessageEnvelope.setAuthentication((MessageEnvelope)envelope.K, (Payload)payload.a());
         return ((AwareSessionBase)transport).sendMessage(targetId, envelope);
      default:
         BleExtAdvChannelClient client = (BleExtAdvChannelClient)this.owner;
         LtvRequestMessage request = (LtvRequestMessage)this.argument;
         byte[] chunk = (byte[])arg0;
         // The chunk must hold at least one byte, since the header is read from index 0.
         byte header = chunk[0];
         // the upper nibble of the header byte carries the fragment index
         int fragmentIndex = ((header >> 4) & 0xf) + 1;
         // The fragment number sits above the low byte: header 0x13 gives fragment 2 of 3, and
         // with sequence number 5 the id is 5 | 2 << 8 = 517.
         int formattedCmdId = request.sequenceNumber | fragmentIndex << 8;
         AppLog.debug(client.tag, "sendRequest", "formattedCmdId=" + formattedCmdId + " fragment(" + fragmentIndex + "/" + (header & 0xf) + ") size=" + chunk.length);
         BaseContract source = client.source;
         String address = client.config.peerId;
         short keyIndex = request.keyIndex;
         ActionCommandCommunicator channel = (ActionCommandCommunicator)source;
         ((PacketFactory)channel.commandRegistry).sequence = keyIndex;
         channel.sendCommand(MessageKind.REQUEST, formattedCmdId, address, 71, chunk, false);
         client.pendingMessages.put(Integer.valueOf(formattedCmdId), Integer.valueOf(formattedCmdId));
         // Completes with TRUE as soon as the command is handed over; no reply is awaited here.
         return V1.l_2.d(Boolean.TRUE);
      }
   }
}
