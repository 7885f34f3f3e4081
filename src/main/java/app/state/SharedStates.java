package app.state;

import app.core.TaskHolder;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SharedStates {
   /**
    * Shared default holder; its primary set and secondary map are set once, when the class loads.
    */
   public static final TaskHolder DEFAULT_STATE = new TaskHolder((char)0, 12);

   static {
      TaskHolder state = DEFAULT_STATE;
      state.primary = new HashSet();
      state.secondary = new ConcurrentHashMap();
   }
}
