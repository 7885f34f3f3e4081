/*
 * Handles the BleCocClient openChannel outcome by kind: kind 0 sets state 4 and notifies the
 * listener, and any other kind logs the throwable it receives.
 */
package app.ble;

import app.util.AppLog;

public final class GattStateListener implements Y1.d {
   public final BleCocClient owner;
   public final int kind;

   public GattStateListener(BleCocClient owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
      case 0:
         BleCocClient client = this.owner;
         client.state = 4;
         client.listener.onState(4);
         break;
      default:
         Throwable error = (Throwable)value;
         AppLog.errorWithCause(this.owner.tag, "openChannel", error);
      }

   }
}
