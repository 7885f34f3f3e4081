/*
 * Provides a single shared default AttachAction whose primary slot is a HashSet and secondary slot
 * a ConcurrentHashMap, both set in the static initializer.
 */
package app.state;

import app.core.AttachAction;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SharedStates {
   public static final AttachAction DEFAULT_STATE = new AttachAction((char)0, 12);

   static {
      AttachAction state = DEFAULT_STATE;
      state.primary = new HashSet();
      state.secondary = new ConcurrentHashMap();
   }
}
