/*
 * Bridges the Android GATT connection callback to a task callback for BleCocClient, completing
 * with TRUE on connect and failing on an early disconnect.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import app.text.StringUtils;
import app.util.AppLog;

public final class GattCallbackAdapter extends BluetoothGattCallback {
   public final i2.a_2 callback;
   public final BleCocClient owner;

   public GattCallbackAdapter(BleCocClient client, i2.a_2 callback) {
      super();
      this.owner = client;
      this.callback = callback;
   }

   @Override
   public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      i2.a_2 callback = this.callback;
      BleCocClient owner = this.owner;
      // 2 and 0 are the connected and disconnected profile states. A disconnect fails the callback
      // only while the owner is still in connecting state 1, which GattConnector sets.
      if(newState == 2) {
         AppLog.debug(owner.tag, "connectGatt", "ACL CONNECTED");
         owner.state = 2;
         callback.c(Boolean.TRUE);
      } else if(newState == 0 && owner.state == 1) {
         IllegalStateException ex = new IllegalStateException(StringUtils.concatInt("connect fail ", status));
         callback.onError(ex);
      }

   }
}
