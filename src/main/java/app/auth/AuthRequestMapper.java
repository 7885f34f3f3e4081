/*
 * Adapts two operations to one two-argument function chosen by kind: kind 0 creates an auth
 * handler through AuthFactory, and any other kind checks whether a device's address resolves under
 * a given identity key.
 */
package app.auth;

import java.util.function.BiFunction;

import app.device2.CloudMdeRepository;
import app.device2.IrkResolver;
import platform.Releasable;
import app.mde.device.DeviceDetail;
import app.repository.MdeKeyRepository;
import app.util.StringUtil;

public final class AuthRequestMapper implements BiFunction {
   public final int kind;
   public final Releasable owner;

   public AuthRequestMapper(Releasable owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object apply(Object arg0, Object arg1) {
      int kind = this.kind;
      Releasable owner = this.owner;
      switch(kind) {
      case 0:
         // Arguments arrive in the opposite order to createAuth: arg0 is the method code and arg1
         // the address.
         return ((AuthFactory)owner).createAuth((String)arg1, (Integer)arg0);
      default:
         DeviceDetail device = (DeviceDetail)arg0;
         MdeKeyRepository repo = (MdeKeyRepository)owner;
         String localIrkB64 = (String)arg1;
         IrkResolver keyCache = ((CloudMdeRepository) repo).keyCache;
         // The key string is parsed as colon-separated hex, the same way as the device's MAC
         // below.
         byte[] irk = StringUtil.parseColonHex(localIrkB64);
         byte[] rpaMac = device.addressBytes;
         // the parsed MAC address is cached on the device
         if (device.extraBytes == null) {
            device.extraBytes = StringUtil.parseColonHex(device.macAddress);
         }

         return keyCache.isResolvedIdentity(irk, rpaMac, device.extraBytes);
      }
   }
}
