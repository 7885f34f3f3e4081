/*
 * Client end of a chunked request/response channel over an Aware session to one peer. openChannel
 * subscribes to session events, keeping only authentication-bearing events from the configured
 * peer, and sends a hello envelope carrying a ProtocolRevision; if that succeeds, state becomes 4
 * and the listener is notified. sendRequest splits a request into chunks, sends each as its own
 * message and builds the response from chunkReceiver. Incoming events are parsed into DataChunk
 * and reassembled by onChunkReceived. That method pushes each complete CommandResponse into
 * chunkReceiver, the state that receiving and sending share.
 */
package app.ble;

import channel.ChannelClient;
import channel.StateListener;
import app.channel.TcpEndpoint;
import app.config.AppConfig;
import app.connection.CallbackDispatcher;
import app.connection.SwitchFunction;
import app.algorithm.AlgorithmUtils;
import app.device.proto.CommandResponse;
import app.device.proto.DataChunk;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageEnvelopeBuilder;
import app.device.proto.ProtocolRevision;
import app.device4.PrivacyMask;
import app.protocol.RequestData;
import app.aware.ClientHandle;
import app.social.ContextFunction;
import app.social.ContinuityCallback;
import app.text.StringUtils;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import auth.AuthStepHandler;
import com.google.protobuf.C_2;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class AwareChannelClient implements ChannelClient {
   public final t2.b_2 chunkReceiver = new t2.b_2();
   /**
    * Partly received messages keyed by chunk id, each holding a ChunkBucket sized from the first
    * chunk seen for that id.
    */
   public final HashMap pendingChunks;
   public final TcpEndpoint config;
   public final String logTag;
   public final ClientHandle transport;
   /**
    * Replaced by setListener; until then, state changes go to a ContinuityCallback(25) default.
    */
   public StateListener sink;
   public W1.b_2 subscription;
   /**
    * 0 on construction, and set to 4 by GattEventHandler kind 0 once the hello exchange succeeds.
    */
   public int state;

   public AwareChannelClient(TcpEndpoint config, ClientHandle transport) {
      this.pendingChunks = new HashMap(8);
      this.sink = new ContinuityCallback(25);
      this.state = 0;
      StringBuilder sb = (new StringBuilder()).append("AwareChannelClient(");
      String deviceId = PrivacyMask.maskDeviceId(config.peerId);
      this.logTag = sb.append(deviceId).append(")").toString();
      this.config = config;
      this.transport = transport;
   }

   @Override
   public final int getState() {
      return this.state;
   }

   @Override
   public final V1.l_2 createReceiveTask() {
      ContextFunction receiver = new ContextFunction(1, this);
      return new h2.l_2(3, receiver);
   }

   @Override
   public final V1.l_2 openChannel() {
      TcpEndpoint endpoint = this.config;
      AppLog.info(this.logTag, "openChannel", endpoint.toString());
      W1.b_2 previous = this.subscription;
      // On a reopen, the earlier subscription gets e() before the field is overwritten with the
      // new one.
      if(previous != null) {
         previous.e();
      }

      AwareSessionBase session = (AwareSessionBase)this.transport;
      V1.e_2 source = session.observeEvents();
      // GattEventHandler kind 2 is the filter (type 4, matching peer name, authentication
      // present), and kind 3 parses each event that passes into a chunk.
      GattEventHandler handler2 = new GattEventHandler(this, 2);
      source = new h2.i_2(source, handler2, 3);
      GattEventHandler handler3 = new GattEventHandler(this, 3);
      ContinuityCallback emptyAction = new ContinuityCallback(26);
      c2.f_2 eventDisposable = new c2.f_2(handler3, emptyAction);
      source.j(eventDisposable);
      this.subscription = eventDisposable;
      String targetMac = endpoint.peerId;
      MessageEnvelopeBuilder builder = MessageEnvelope.newBuilder();
      C_2 helloBuilder = ProtocolRevision.newBuilder();
      builder.c();
      MessageEnvelope.setHello((MessageEnvelope)builder.K, (ProtocolRevision)helloBuilder.a());
      V1.l_2 helloTask = (V1.l_2) session.sendMessage(targetMac, builder);
      AppConfig timeout = AppConfig.awareTimeout;
      // The hello send is given awareTimeout's duration and unit; GattEventHandler kind 0 handles
      // its result and kind 1 logs its error.
      helloTask = helloTask.l(timeout.duration, timeout.unit, s2.f_2.b);
      GattEventHandler result = new GattEventHandler(this, 0);
      i2.d tmp = new i2.d(helloTask, result, 3);
      GattEventHandler error = new GattEventHandler(this, 1);
      return new i2.d(tmp, error, 1);
   }

   @Override
   public final void setListener(StateListener listener) {
      this.sink = listener;
   }

   @Override
   public final V1.l_2 sendRequest(RequestData requestData) {
      byte[] payloadBytes = requestData.getBytes();
      StringUtils.appendAndLog(new StringBuilder("length: "), payloadBytes.length, this.logTag, "sendRequest");
      // Chunk size comes from the session's maximum service info length and the endpoint's
      // preferred size. An empty chunk list is returned as an "invalid chunk size" error and
      // nothing is sent.
      List chunks = AlgorithmUtils.splitIntoChunks(payloadBytes, AlgorithmUtils.computeChunkSize(((AwareSessionBase)this.transport).getMaxServiceInfoLength(), this.config.preferredChunkSize));
      if(chunks.isEmpty()) {
         return StringUtils.errorSingle("invalid chunk size");
      } else {
         CallbackDispatcher responseProcessor = new CallbackDispatcher(14, requestData);
         t2.b_2 chunkReceiver = this.chunkReceiver;
         chunkReceiver.getClass();
         V1.e_2 chunkReceiver2 = new h2.i_2(chunkReceiver, responseProcessor, 3);
         // The response task is derived from chunkReceiver, mapped with the request, before the
         // chunk senders are built; V1.l_2.o then joins the two.
         V1.l_2 responseTask = (new h2.g_2(chunkReceiver2, 2)).i();
         SwitchFunction switchFunction = new SwitchFunction(10, this);
         // Each chunk is mapped through SwitchFunction(10, this) into its own send task.
         List senders = (List)chunks.stream().map(switchFunction).collect(Collectors.toList());
         ContinuityCallback completeHandler = new ContinuityCallback(22);
         V1.l_2 sender = V1.l_2.p((Iterable)senders, completeHandler);
         ContinuityCallback saveResponse = new ContinuityCallback(23);
         V1.l_2 combined = V1.l_2.o(responseTask, sender, saveResponse);
         ContinuityCallback decodeMessage = new ContinuityCallback(24);
         V1.l_2 decoded = new i2.h_2(combined, decodeMessage, 1);
         AppConfig timeout = AppConfig.awareTimeout;
         return decoded.l(timeout.duration, timeout.unit, s2.f_2.b);
      }
   }

   @Override
   public final h2.l_2 createTask() {
      return (h2.l_2)this.createReceiveTask();
   }

   public final void onChunkReceived(DataChunk chunk) {
      int chunkId = chunk.getChunkId();
      // The chunk's size field becomes the bucket capacity, fixed by whichever chunk of this id
      // arrives first.
      ResponseFactory factory = new ResponseFactory(chunk.getChunkSize(), 0);
      Integer key = chunkId;
      HashMap pending = this.pendingChunks;
      ChunkBucket bucket = (ChunkBucket)pending.computeIfAbsent(key, factory);
      bucket.put(chunk);
      // With chunkSize 3, the third put completes the bucket. The entry is removed before joining,
      // so a failed join also discards the collected chunks.
      if(bucket.capacity == bucket.count) {
         pending.remove(chunkId);
         com.google.protobuf.l_2 data = AlgorithmUtils.joinChunkList(bucket);
         if(data != null) {
            StringBuilder rspData = (new StringBuilder()).append("all received! length=");
            int size = data.size();
            AppLog.info(this.logTag, "onReceivedData", rspData.append(size).toString());
            CommandResponse respMsg = CommandResponse.parseFrom(data);
            this.chunkReceiver.d(respMsg);
         } else {
            AppLog.error(this.logTag, "onReceivedData", "fail to joinChunkList");
         }
      }
   }
}
