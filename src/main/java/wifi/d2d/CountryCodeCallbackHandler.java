/*
 * Handles calls on a dynamic proxy that implements the platform's active-country-code callback
 * interface, dispatching on method name and parameter signature. A country code that is non-empty
 * and differs from the cached one is written into the shared D2dProtocol, which then recomputes
 * its channel lists. The inactive notification is only logged, and any other method ends in an
 * exception.
 */
package wifi.d2d;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import app.logging.PluginLog;

public final class CountryCodeCallbackHandler implements InvocationHandler {

  public final D2dProtocol protocol;

  public CountryCodeCallbackHandler(D2dProtocol d2dProtocol) {
    protocol = d2dProtocol;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    String methodName = method.getName();
    int numArgs = method.getParameterCount();

    if ("onActiveCountryCodeChanged".equals(methodName) && numArgs == 1
        && method.getParameterTypes()[0] == String.class) {
      String newCountryCode = (String) args[0];
      // Empty or unchanged codes are ignored, so a repeated "US" after "US" neither logs nor
      // triggers updateChannels.
      if (!newCountryCode.isEmpty() && !newCountryCode.equals(protocol.countryCode)) {
        PluginLog.info(D2dProtocol.TAG, "onActiveCountryCodeChanged",
            "country changed, from : " + protocol.countryCode + ", to : " + newCountryCode);
        protocol.countryCode = newCountryCode;
        protocol.updateChannels();
        ArrayList listeners = protocol.countryChangeListeners;
        PluginLog.debug(D2dProtocol.TAG, "sendCountryChangedEvent", "size : " + listeners.size());
        Iterator iterator = listeners.iterator();
        if (iterator.hasNext()) {
          iterator.next().getClass();
          // The listener type is not available, so any registered listener fails the cast
          throw new ClassCastException();
        }
      }
      // The callback methods return void, so null is the only result the proxy needs to give.
      return null;
    }
    if ("onCountryCodeInactive".equals(methodName)) {
      PluginLog.debug(D2dProtocol.TAG, "onCountryCodeInactive", "received");
      return null;
    }
    // Proxy instances also route equals, hashCode and toString through invoke, so those calls end
    // here as well.
    throw new IllegalStateException("Method not implemented: " + method);
  }
}
