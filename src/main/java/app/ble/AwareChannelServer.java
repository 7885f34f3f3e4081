/*
 * Server end of the chunked Aware channel, serving any peer. start subscribes to server-side
 * session events and hands them to CallbackDispatcher(15, this). Received chunks are reassembled
 * per chunk id in onChunkReceived, parsed as ServerMessage and passed to the listener with a reply
 * target. sendResponse splits a response into chunks and sends each through ChunkSender kind 0.
 * The closed flag, guarded by lock, is set by start and cleared by stop. The event and send
 * disposables all hang off one subscription object, on which stop calls g().
 */
package app.ble;

import androidx.appcompat.widget.w0_2;
import app.auth2.RequestDataWrapper;
import app.channel.ActionCallback;
import app.channel.ChannelServer;
import app.channel.ChannelServerListener;
import app.component.ComponentHolder;
import app.connection.CallbackDispatcher;
import app.connection.SwitchFunction;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import app.device.proto.DataChunk;
import app.device.proto.ServerMessage;
import app.device4.PrivacyMask;
import app.netutil.ServiceContainer;
import app.protocol.ResponseData;
import app.session.ServerHandle;
import app.social.ContinuityCallback;
import app.text.StringUtils;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class AwareChannelServer implements ChannelServer {
   /**
    * Shared by all peers and keyed only by chunk id, so concurrent messages from two peers with
    * the same id land in the same bucket.
    */
   public final ConcurrentHashMap pendingChunks;
   public ChannelServerListener listener;
   /**
    * Maps a peer id to its preferred chunk size for outgoing responses.
    */
   public final Function chunkSizeFn;
   public W1.a_2 subscription;
   public boolean closed;
   public final Object lock;
   public final ServerHandle transport;

   public AwareChannelServer(ComponentHolder components, SwitchFunction chunkSizeFn) {
      this.pendingChunks = new ConcurrentHashMap(8);
      this.lock = new Object();
      this.transport = ((BroadcastManagerImpl)((ServiceContainer)components).getCache()).getServerHandle();
      this.chunkSizeFn = chunkSizeFn;
   }

   public final boolean start(ChannelServerListener listener) {
      // isClosed returns the flag that start sets, so a second start returns true without
      // subscribing again.
      if(this.isClosed()) {
         return true;
      }

      synchronized(this.lock) {
         this.closed = true;
      }

      W1.a_2 previous = this.subscription;
      if(previous != null) {
         previous.e();
      }

      // A fresh W1.a_2 collects this event subscription and every later send, so stop reaches all
      // of them.
      W1.a_2 sub = this.subscription = new W1.a_2(0);
      V1.e_2 source = ((AwareSessionBase)this.transport).observeEvents();
      ContinuityCallback filter = new ContinuityCallback(27);
      source = new h2.i_2(source, filter, 3);
      CallbackDispatcher onEvent = new CallbackDispatcher(15, this);
      ContinuityCallback errorHandler = new ContinuityCallback(26);
      c2.f_2 eventDisposable = new c2.f_2(onEvent, errorHandler);
      source.j(eventDisposable);
      sub.c(eventDisposable);
      this.listener = listener;
      return true;
   }

   public final int getPriority() {
      return 0;
   }

   @Override
   public final boolean sendResponse(ActionCallback target, ResponseData response) {
      String peerId = target.peerId;
      // Returns false without sending when the target has no peer id or start has not run since
      // construction or the last stop. A true result means only that the send was started.
      if(peerId != null && this.subscription != null) {
         byte[] responseBytes = response.getBytes();
         StringUtils.appendAndLog(new StringBuilder("length: "), responseBytes.length, "AwareChannelServer", "sendResponse");
         W1.a_2 sub = this.subscription;
         // Chunk size is derived from the session's service info limit and the peer's preferred
         // size, and each chunk becomes one send task.
         V1.l_2 sendTask = V1.l_2.p((Iterable)AlgorithmUtils.splitIntoChunks(responseBytes, AlgorithmUtils.computeChunkSize(((AwareSessionBase)this.transport).getMaxServiceInfoLength(), (Integer)this.chunkSizeFn.apply(peerId))).stream().map(new ChunkSender(0, this, peerId)).collect(Collectors.toList()), new ContinuityCallback(22));
         ContinuityCallback onSuccess = new ContinuityCallback(28);
         ContinuityCallback onError = new ContinuityCallback(26);
         c2.d sendDisposable = new c2.d(1, onSuccess, onError);
         sendTask.i(sendDisposable);
         sub.c(sendDisposable);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void stop() {
      // Does nothing unless started. Otherwise it clears the flag, calls g() on the subscription
      // and drops it, so sendResponse returns false afterwards.
      if(this.isClosed()) {
         synchronized(this.lock) {
            this.closed = false;
         }

         W1.a_2 sub = this.subscription;
         if(sub != null) {
            sub.g();
            this.subscription = null;
         }
      }
   }

   public final boolean isClosed() {
      synchronized(this.lock) {
         return this.closed;
      }
   }

   public final void onChunkReceived(String peerId, DataChunk chunk) {
      int chunkId = chunk.getChunkId();
      int chunkSize = chunk.getChunkSize();
      ResponseFactory factory = new ResponseFactory(chunkSize, 1);
      Integer key = chunkId;
      ConcurrentHashMap pending = this.pendingChunks;
      ChunkBucket bucket = (ChunkBucket)pending.computeIfAbsent(key, factory);
      bucket.put(chunk);
      // Once the bucket is full, it is removed and joined; the parsed message is dropped if no
      // listener has been set.
      if(bucket.capacity == bucket.count) {
         pending.remove(chunkId);
         com.google.protobuf.l_2 data = AlgorithmUtils.joinChunkList(bucket);
         if(data != null) {
            StringBuilder rspData = (new StringBuilder()).append("all received! ").append(PrivacyMask.maskDeviceId(peerId)).append(", length=");
            int size = data.size();
            AppLog.info("AwareChannelServer", "onReceivedData", rspData.append(size).toString());
            ServerMessage serverMsg = ServerMessage.parseFrom(data);
            ChannelServerListener currentListener = this.listener;
            if(currentListener != null) {
               // The reply target carries the peer id and has this server as its target.
               ActionCallback target = new ActionCallback(peerId, 3);
               target.target = this;
               RequestDataWrapper wrapper = new RequestDataWrapper(serverMsg);
               ((w0_2)currentListener).f(target, wrapper);
            }
         } else {
            AppLog.error("AwareChannelServer", "onReceiveData", "fail to joinChunkList");
         }
      }
   }
}
