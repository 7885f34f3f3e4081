/*
 * Callbacks for AwareChannelClient, chosen by kind. Kind 0 marks the hello exchange done, kind 1
 * logs an openChannel error, and other kinds parse an event's authentication bytes into a
 * DataChunk; test filters events.
 */
package app.ble;

import app.device.proto.DataChunk;
import app.mde.device.AwareEndpoint;
import app.util.AppLog;

public final class GattEventHandler implements Y1.d, Y1.g_2 {
   public final AwareChannelClient owner;
   public final int kind;

   public GattEventHandler(AwareChannelClient owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void accept(Object value) {
      switch(this.kind) {
      case 0:
         AwareChannelClient client = this.owner;
         client.state = 4;
         client.sink.onState(4);
         break;
      case 1:
         Throwable error = (Throwable)value;
         AppLog.errorWithCause(this.owner.logTag, "openChannel", error);
         break;
      default:
         AwareChannelClient owner = this.owner;
         AwareEndpoint evt = (AwareEndpoint)value;

         try {
            owner.onChunkReceived(DataChunk.parseFrom(evt.serviceInfo.getAuthentication().toBytes()));
         } catch (Exception e) {
            AppLog.errorWithCause(owner.logTag, "listenReceiveData", e);
         }
      }

   }

   @Override
   public boolean test(Object value) {
      AwareEndpoint evt = (AwareEndpoint)value;
      String t = this.owner.config.peerId;
      // Only type-4 events from the configured peer that carry authentication pass; a null peer
      // name fails the equals check.
      return evt.type == 4 && t.equals(evt.peer.peerName) && evt.serviceInfo.hasAuthentication();
   }
}
