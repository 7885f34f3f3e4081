/*
 * Reacts to events for ConnectionManager in two ways. As a consumer, the kind fixed at
 * construction picks the branch: kind 0 asks the device connection service to stop, and any other
 * kind restarts listening. As a run callback, it moves continuity sharing back to NO_ONE
 * visibility and clears the response hash. Input to accept must be a VisibilityLevel or null, or
 * the cast throws ClassCastException.
 */
package app.connection2;

import app.functional.ActionCallback;
import app.functional.ObjectConsumer;

import app.mde.device.VisibilityLevel;
import app.mde.device.SessionMode;

import app.nsd.NsdServerRepository;

import app.continuity.discovery.PhoneVisibilityRepository;

import app.util.AppLog;

import android.content.Context;
import android.content.Intent;

public final class ActionHandler implements ObjectConsumer, ActionCallback {
   /**
    * ConnectionManager builds this with 0 for its visibility subscription and 1 for its
    * deferred-listen subscription.
    */
   public final int kind;
   public final ConnectionManager owner;

   public ActionHandler(ConnectionManager owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void accept(Object input) {
        int kind = this.kind;
        VisibilityLevel state = (VisibilityLevel)input;

        switch(kind) {
            case 0: {
                // Sends the stop request to the device connection service
                NsdServerRepository repository = this.owner.context;
                AppLog.info("SystemRepository", "sendStopServiceIntent", "in");
                Intent intent = new Intent();
                // The repository context is cast to an Android Context, which supplies both the
                // package for setClassName and the startService call.
                Context context = (Context) repository.context;
                intent.setClassName(context,
                        "com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService");
                intent.setAction("com.samsung.android.mdx.kit.action.STOP_SERVICE");
                context.startService(intent);
                return;
            }
            default:
                // Every kind other than 0 ends here and calls startListen with 0, the same call
                // the manager makes when visibility is not NO_ONE.
                this.owner.settings.startListen(0);
                return;
        }
   }

   @Override
   public void run() {
       ConnectionManager manager = this.owner;
       PhoneVisibilityRepository visibility = manager.viewModel;
       SessionMode current = (SessionMode)visibility.cachedSharingState;
       SessionMode continuity = SessionMode.CONTINUITY;
       // Only the CONTINUITY mode is undone; in any other cached mode, visibility and the response
       // hash are left unchanged.
       if(current == continuity) {
           AppLog.info("ConnectionViewModel", "undoSwitchNoOneToMyDevice", "in");
           VisibilityLevel noOne = VisibilityLevel.NO_ONE;
           visibility.updateVisibilityType(continuity, noOne);
           // The hash is cleared only after the visibility type has been updated.
           manager.settings.clearResponseHash();
       }
   }
}
