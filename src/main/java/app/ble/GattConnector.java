/*
 * Connects a BleCocClient to a device. b starts a GATT connection and stores the BluetoothGatt,
 * and apply opens an L2CAP connection task on the configured PSM with gattTimeout's duration and
 * unit.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import app.config.AppConfig;
import app.connection.L2capConnectTask;
import app.util.AppLog;

public final class GattConnector implements Y1.f_2, V1.o_2 {
   public final BluetoothDevice device;
   public final BleCocClient owner;

   public GattConnector(BleCocClient owner, BluetoothDevice device) {
      this.owner = owner;
      this.device = device;
   }

   @Override
   public Object apply(Object arg0) {
      BleCocClient owner = this.owner;
      int psm = owner.config.psm;
      L2capConnectTask connectTask = new L2capConnectTask(psm, owner, this.device);
      V1.l_2 tmp = new h2.l_2(1, connectTask).k(s2.f_2.c);
      AppConfig timeout = AppConfig.gattTimeout;
      return tmp.l(timeout.duration, timeout.unit, s2.f_2.b);
   }

   @Override
   public void b(i2.a_2 callback) {
      BleCocClient owner = this.owner;
      BluetoothDevice device = this.device;
      BluetoothGatt gatt;

      try {
         owner.state = 1;
         // Transport 2 is LE, and PHY mask 7 allows the 1M, 2M and coded LE PHYs; autoConnect is
         // false.
         gatt = device.connectGatt(owner.context, false, new GattCallbackAdapter(owner, callback), 2, 7);
      } catch (Exception e) {
         AppLog.errorWithCause(owner.tag, "connectGatt", e);
         // State 14 marks a connectGatt exception; both that case and a null return fail the
         // callback.
         owner.state = 14;
         gatt = null;
      }

      if(gatt != null) {
         synchronized(owner.lock) {
            owner.gatt = gatt;
         }
      } else {
         callback.onError(new IllegalStateException("Fail to get BluetoothGatt"));
      }
   }
}
