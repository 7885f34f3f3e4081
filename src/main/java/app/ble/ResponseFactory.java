/*
 * Factory passed to computeIfAbsent for reassembly buffers. The map key is ignored and value is
 * the capacity; kinds 2 and 3 build an Assembler, and every other kind a ChunkBucket.
 * AwareChannelClient uses kind 0 and AwareChannelServer kind 1.
 */
package app.ble;

import java.util.function.Function;

public final class ResponseFactory implements Function {
   public final int kind;
   public final int value;

   public ResponseFactory(int value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object apply(Object arg0) {
      int kind = this.kind;
      switch(kind) {
      case 0:
         return new ChunkBucket(this.value);
      case 1:
         return new ChunkBucket(this.value);
      case 2:
         return new Assembler(this.value);
      case 3:
         return new Assembler(this.value);
      case 4:
         return new ChunkBucket(this.value);
      default:
         return new ChunkBucket(this.value);
      }
   }
}
