package app.auth;

import java.util.function.BiFunction;

import app.device2.CloudMdeRepository;
import app.device2.IrkResolver;
import app.lifecycle.ReleasableComponent;
import app.mde.device.DeviceDetail;
import app.repository.MdeRepository;
import app.util.StringUtil;

public final class AuthRequestMapper implements BiFunction {
   public final int kind;
   public final ReleasableComponent owner;

   public AuthRequestMapper(ReleasableComponent owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object apply(Object arg0, Object arg1) {
      int kind = this.kind;
      ReleasableComponent owner = this.owner;
      switch(kind) {
      case 0:
         return ((AuthFactory)owner).createAuth((String)arg1, (Integer)arg0);
      default:
         DeviceDetail device = (DeviceDetail)arg0;
         MdeRepository repo = (MdeRepository)owner;
         String localIrkB64 = (String)arg1;
         IrkResolver keyCache = ((CloudMdeRepository) repo).keyCache;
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
