/*
 * Keeps startTransfer's arguments until the device lookup delivers a BleDevice, then calls
 * ConnectionManager.connect with a clone of it.
 */
package app.connection2;

import app.device.BleDevice;
import app.functional.ObjectConsumer;

public final class ResultConsumer implements ObjectConsumer {
   public final ConnectionManager handler;
   /**
    * type, mode and extra reach connect as priority, retryCount and flowId.
    */
   public final int type;
   public final int mode;
   public final int extra;
   public final byte[] payload;

   public ResultConsumer(ConnectionManager _handler, int _type, int _mode, int _extra, byte[] _payload) {
      this.handler = _handler;
      this.type = _type;
      this.mode = _mode;
      this.extra = _extra;
      this.payload = _payload;
   }

   @Override
   public final void accept(Object value) {
        BleDevice bleDevice = (BleDevice)(value);
        handler.connect(bleDevice.clone(), type, mode, extra, payload);
   }
}
