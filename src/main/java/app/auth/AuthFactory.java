/*
 * Builds authentication protocol handlers for a peer and owns the key and session resources they
 * share. The constructor takes stores, the application context and the client handle from the
 * component holder cast to ServiceContainer. It then builds a SharedKeyRepository and a
 * PbProtocolConverter on top of it, and every handler from createAuth gets that one converter.
 * createAuth picks a handler class from a numeric method code, and close releases the request
 * manager, the connection and the key repository.
 */
package app.auth;

import android.content.Context;

import api.base.BaseContract;
import app.auth2.BuddyAuthProvider;
import app.auth2.LtvProtocolHandler;
import app.auth2.PbProtocolConverter;
import app.auth2.ProtocolHandlerBase;
import app.auth2.SakAuthProvider;
import app.auth2.SharedKeyHandler;
import app.component.ComponentHolder;
import app.connection.SwitchFunction;
import app.connection2.DeviceLookup;
import broadcast.BroadcastManagerImpl;
import platform.Releasable;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.protocol.ProtocolHandler;
import app.lifecycle.ManagedResource;
import app.repository.MdeKeyRepository;
import app.session.AuthMeter;
import app.aware.ClientHandle;
import app.social.MonitorLock;
import app.session.AppSessionManager;
import app.text.StringUtils;
import app.transport.ConnectionHandle;
import auth.AuthRequestManager;
import auth.token.SharedKeyRepository;

public final class AuthFactory implements Releasable {
   /**
    * Set outside this constructor and may stay null, as may connection; close checks both before
    * releasing them.
    */
   public AuthRequestManager sessionStore;
   public final AuthMeter authMeter;
   public final SharedKeyRepository sharedKeyRepository;
   public final SwitchFunction keyStore;
   public final ManagedResource pskStore;
   public final MdeKeyRepository peerStore;
   public final MonitorLock lock;
   public final NsdServerRepository pinStore;
   public final DeviceLookup clock;
   public final PbProtocolConverter transport;
   public final Context context;
   public final NsdServerRepository timer;
   public final ClientHandle logger;
   public ConnectionHandle connection;
   public final BaseContract cacheStore;
   public final ComponentHolder components;

   /**
    * The first DeviceLookup goes only to the converter, while the second is kept as the clock
    * field; the connection switch function also goes only to the converter.
    */
   public AuthFactory(ComponentHolder components, BaseContract cacheStore, DeviceLookup clock, DeviceLookup clock2, SwitchFunction keyStore, SwitchFunction connection) {
      this.components = components;
      this.cacheStore = cacheStore;
      ServiceContainer sc = (ServiceContainer)components;
      this.context = sc.getAppContext();
      this.clock = clock2;
      this.keyStore = keyStore;
      this.logger = ((BroadcastManagerImpl)sc.getCache()).getClientHandle();
      this.pinStore = sc.getStoreB();
      this.pskStore = sc.getHttpClient();
      this.peerStore = sc.getResolver();
      MonitorLock monitorLock;
      // the monitor lock is created lazily and shared through the container
      synchronized (sc.lock) {
         if (sc.retryPolicy == null) {
            sc.retryPolicy = new MonitorLock();
         }
         monitorLock = sc.retryPolicy;
      }
      this.lock = monitorLock;
      this.timer = sc.getStoreA();
      this.authMeter = sc.getAuthMeter();
      // The key repository must exist before the converter, which receives it, so these two lines
      // cannot be swapped.
      this.sharedKeyRepository = new SharedKeyRepository(this.peerStore, this.timer, new AppSessionManager(sc, 5));
      this.transport = new PbProtocolConverter(sc, this.sharedKeyRepository, clock, connection);
   }

   @Override
   public final void close() {
      // The running auth requests go first, then the connection side and the key store.
      if (this.sessionStore != null) {
         this.sessionStore.close();
      }
      if (this.connection != null) {
         this.connection.close();
      }
      this.sharedKeyRepository.close();
   }

   /**
    * Method codes 1, 2, 3 and 5 select their own handlers, and every other code, including 4,
    * yields a PIN handler built as SharedKeyHandler(transport, 4, 0). For example, createAuth(id,
    * 1) gives a handler tagged "PreSharedKeyAuth(id)" and createAuth(id, 7) one tagged
    * "PinAuth(id)".
    */
   public ProtocolHandler createAuth(String macAddress, int authMethod) {
      PbProtocolConverter transport = this.transport;
      switch(authMethod) {
      case 1:
         // Pre-shared key and PIN use the same SharedKeyHandler class and differ only in the two
         // integer arguments and the tag.
         ProtocolHandlerBase psk = new SharedKeyHandler(transport, 1, 1);
         psk.tag = StringUtils.concat("PreSharedKeyAuth(", macAddress, ")");
         return psk;
      case 2:
         return new BuddyAuthProvider(transport, this.pskStore, this.peerStore, macAddress);
      case 3:
         return new SakAuthProvider(transport, this.lock, macAddress);
      case 5:
         return new LtvProtocolHandler(transport, macAddress);
      default:
         ProtocolHandlerBase pin = new SharedKeyHandler(transport, 4, 0);
         pin.tag = StringUtils.concat("PinAuth(", macAddress, ")");
         return pin;
      }
   }
}
