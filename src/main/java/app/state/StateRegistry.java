/*
 * Holds two concurrent maps, an entry list and a fixed array of atomic flags. Only selected flag
 * slots are created, each starting false.
 */
package app.state;

import continuity.core.ChannelHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StateRegistry {
   public static final int[] SLOT_INDICES = new int[]{1, 2, 3, 5, 8, 9, 10, 11, 12};
   public final ConcurrentHashMap sessionMap;
   public final ConcurrentHashMap pendingMap;
   public final ArrayList entries;
   /**
    * The array has 13 slots, but only the indices in SLOT_INDICES get a flag, so slots 0, 4, 6 and
    * 7 stay null and throw NullPointerException if read unchecked.
    */
   public final AtomicBoolean[] flags;

   public StateRegistry(ChannelHolder _channelHolder) {
      new HashMap();
      this.sessionMap = new ConcurrentHashMap();
      this.pendingMap = new ConcurrentHashMap();
      this.entries = new ArrayList(9);
      this.flags = new AtomicBoolean[13];

      int index = 0;

      // The loop runs once per SLOT_INDICES entry, 9 times, and every listed index must be below
      // 13.
      for(int count = SLOT_INDICES.length; index < count; ++index) {
         this.flags[SLOT_INDICES[index]] = new AtomicBoolean(false);
      }

   }
}
