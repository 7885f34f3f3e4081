/*
 * Maps an auth request to a method code and asks AuthFactory for the matching handler, which is
 * tagged with a masked device name.
 */
package app.auth;

import app.device4.PrivacyMask;
import app.mde.device.AuthMethod;
import app.mde.device.DeviceType;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;

public final class AuthTypeSelector {
   public final AuthFactory factory;

   public AuthTypeSelector(AuthFactory factory) {
      this.factory = factory;
   }

   public ProtocolHandler selectAuthType(AuthRequest authRequest) {
      DeviceType deviceType = authRequest.deviceType;
      AuthMethod authMethod = authRequest.authMethod;
      // When both the window and BLE flags are set, code 5 is used whatever the method or device
      // type.
      boolean isSrv = authRequest.windowEnabled && authRequest.bleEnabled;
      int authType;
      if (isSrv) {
         authType = 5;
      } else {
         // Otherwise method ordinal 3 gives code 3 and ordinal 4 gives code 1. Other methods fall
         // back to the device type: ordinals 2 and 5 give 1, ordinal 3 gives 2, and anything else
         // gives 4, the PIN handler.
         switch(authMethod.ordinal()) {
         case 3:
            authType = 3;
            break;
         case 4:
            authType = 1;
            break;
         default:
            switch(deviceType.ordinal()) {
            case 2:
               authType = 1;
               break;
            case 3:
               authType = 2;
               break;
            case 5:
               authType = 1;
               break;
            default:
               authType = 4;
            }
         }
      }

      String maskedDeviceId = PrivacyMask.maskDeviceId(authRequest.command.deviceName);
      return this.factory.createAuth(maskedDeviceId, authType);
   }
}
