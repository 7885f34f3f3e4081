/*
 * Caches Wi-Fi, P2P, Aware and vendor capability flags for device-to-device use and keeps the
 * usable 5 GHz and 6 GHz channel lists current. initialize() has to run first. It obtains the
 * system services, reads vendor flags by reflection through callSemService, and registers a
 * network callback and a broadcast receiver, plus a country-code callback where permitted. It then
 * computes the channel lists. Fields are public and shared with helper objects that receive this
 * instance; the country-code handler writes countryCode and calls updateChannels, and the
 * connection-info listener sets isP2pConnected. Several getters cache their first successful
 * result in boxed fields, where null means not yet queried.
 */
package wifi.d2d;

import app.identity.MultiEventReceiver;

import app.logging.PluginLog;

import app.nsd.WifiNetworkCallback;

import stdplus.StdPlusFeatureInfo;

import app.algorithm.AlgorithmUtils;

import wifi.p2p.GroupInfoHandler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.samsung.android.wifi.SemWifiManager;
import com.samsung.android.wifi.p2p.SemWifiP2pManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

public final class D2dProtocol implements ChannelSource {
  static final String TAG = "D2dProtocol";

  /**
   * Read by CountryCodeCallbackHandler when the country changes, and emptied at the end of
   * initialize.
   */
  public final ArrayList countryChangeListeners = new ArrayList<>();
  public final Context context;
  public final Object lock = new Object();
  public boolean initialized;
  public boolean isWifiDevice;
  public boolean locationEnabled;
  public boolean wifiEnabled;
  /**
   * Begin as immutable empty lists so the contains checks in updateChannels work before any fetch;
   * they are compared against boxed Integer frequencies in MHz such as 5220.
   */
  public List channels5Ghz = Collections.EMPTY_LIST, channels6Ghz = Collections.EMPTY_LIST;
  /**
   * These three flags are derived from the channel lists on every updateChannels pass.
   */
  public boolean channel5220Available;
  public boolean channel5745Available;
  public boolean channel6435Available;
  /**
   * Set from a model-name match in initialize; when true, updateChannels skips the 5 GHz and 6 GHz
   * bands entirely.
   */
  public boolean is2GOnly;
  public boolean wifiSharingSupported;
  public boolean wifiSharingLiteSupported;
  public boolean rsdbSupported;
  public boolean p2pSoftApConcurrency;

  /**
   * Null until the first successful query; a failed query leaves it null so the next call retries.
   */
  public Long p2pFeature;
  public Long stdPlusFeature;
  public boolean awareSupported;

  public int mode = -1;

  // Discovered P2P parameters
  public Byte stdPlusMajor, stdPlusMinor;
  public boolean isP2pConnected;
  public int tdlsSessionCount;

  public String countryCode = "";

  public boolean hasPendingUpdate;

  /**
   * Null until the first is5GHzBandSupported call made after wifiManager is set.
   */
  public Boolean band5GhzSupported;
  public Boolean band6GhzSupported;
  public boolean activeCountryCodeCallbackEnabled;
  /**
   * Proxy created once and reused whenever registerCountryCodeCallback runs again.
   */
  public Object countryCodeCallback;

  // System service managers
  public WifiManager wifiManager;
  public WifiInfo wifiInfo;
  public WifiP2pManager p2pManager;
  public WifiP2pManager.Channel p2pChannel;
  public LocationManager locationManager;
  public SemWifiManager semWifiManager;
  public ConnectivityManager connectivityManager;
  public WifiAwareManager wifiAwareManager;

  /**
   * getStaFrequency reports this value only when wifiInfo is non-null.
   */
  public int staFrequency;

  /**
   * Each helper is constructed with this instance.
   */
  public final MultiEventReceiver wifiStateReceiver = new MultiEventReceiver(7, this);
  public final WifiNetworkCallback networkCallback = new WifiNetworkCallback(1, this);
  public final GroupInfoHandler groupInfoListener = new GroupInfoHandler(1, this);
  
  public D2dProtocol(Context context) {
    this.context = context;
  }
  
  /**
   * Looks up a public no-argument method by name and invokes it on the system service registered
   * under contextWifiStr; a null parameter list and a null argument array both mean "no arguments"
   * to reflection. Reflection failures are logged and give null, the same as a method that returns
   * null, and callers treat null as false or 0. If the service itself is absent, invoking on a
   * null receiver throws NullPointerException, which is not caught here.
   */
  public final Object callSemService(Class semServiceClazz, String contextWifiStr,
      String methodNameStr) {
    Method method;
    try {
      method = semServiceClazz.getMethod(methodNameStr, null);
      return method.invoke(context.getSystemService(contextWifiStr), null);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      PluginLog.warn(TAG, "executeReflection", "className : " + semServiceClazz.getName()
          + " , contextName : " + contextWifiStr + "methodName : " + methodNameStr
          + " , error  " + e.getMessage());
    }
    return null;
  }

  /**
   * Loads WifiScanner by name, reads the static int constant named by the argument (for example
   * "WIFI_BAND_5_GHZ") and passes it to getAvailableChannels on the "wifiscanner" service. getInt
   * ignores its object argument for a static field. Any reflection failure yields an immutable
   * empty list.
   */
  public final List getAvailableChannels(String wifiScanner) {
    Class wifiScannerClass;
    Method method;
    try {
      wifiScannerClass = Class.forName("android.net.wifi.WifiScanner");
      method = wifiScannerClass.getMethod("getAvailableChannels", int.class);
      return (List) method.invoke(context.getSystemService("wifiscanner"),
          wifiScannerClass.getDeclaredField(wifiScanner).getInt(0));
    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | NoSuchFieldException e) {
      PluginLog.warn(TAG, " getAvailabeChannels", "error  " + e.getMessage());
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Uses the same WifiScanner band constant but asks the vendor P2P service for the band's
   * frequencies, boxing the int array into a list: {5180, 5220} becomes [5180, 5220]. On failure
   * an immutable empty list is returned.
   */
  public final List getChannelsMhz(String wifiScanner) {
    Class wifiScannerClass;
    Method method;
    try {
      wifiScannerClass = Class.forName("android.net.wifi.WifiScanner");
      method = SemWifiP2pManager.class.getMethod("getChannelsMhzForBand", int.class);
     return Arrays.stream((int[]) method.invoke(context.getSystemService("sem_wifi_p2p"),
              wifiScannerClass.getDeclaredField(wifiScanner).getInt(0))).boxed().collect(Collectors.toList());
    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | NoSuchFieldException e) {
      PluginLog.warn(TAG, "getChannelsMhzForBand", " error  " + e.getMessage());
      e.printStackTrace();
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns the cached country code.
   *
   * Initial value ""
   *
   * Updated from WifiManager.getCountryCode and onActiveCountryCodeChanged
   */
  public final String getCountryCode() {
    // The permission check only logs; the cached value is returned either way.
    if (context.checkCallingOrSelfPermission("android.permission.NETWORK_SETTINGS")
        != PackageManager.PERMISSION_GRANTED
        && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      PluginLog.warn(TAG, "getCountryCode", "Permission is not granted. return value is unreliable");
    }
    return countryCode;
  }

  public final int getTdlsSessionCount() {
    int result = 0;
    // A null result, from a failure or an absent value, leaves the count at 0; otherwise the
    // Integer is unboxed.
    Object obj = callSemService(SemWifiManager.class, "sem_wifi", "getNumOfTdlsSession");
    if (obj != null) {
      result = (int) obj;
    }
    return result;
  }

  public final long getP2pFeature() {
    if (p2pFeature != null) {
      return p2pFeature;
    }
    // A null result makes the unboxing cast throw NullPointerException. That exception is caught
    // and 0 is returned without caching, so a later call asks the service again.
    try {
      Object obj = callSemService(SemWifiP2pManager.class, "sem_wifi_p2p",
          "getP2pFeature");
      p2pFeature = (long) obj;
    } catch (NullPointerException e) {
      PluginLog.warn(TAG, " getP2pFeature", "error  " + e.getMessage());
      return 0;
    }
    PluginLog.debug(TAG, "getP2pFeature", ":" + p2pFeature);
    return p2pFeature;
  }

  public final int getStaFrequency() {
    if (wifiInfo == null) {
      PluginLog.warn(TAG, "getStaFrequency", "wifiInfo == null");
      return 0;
    }
    return staFrequency;
  }

  public final long getStdPlusFeature() {
    Class semWifiManagerClass;
    // Without Aware, both version bytes are set to 0 and 0 is returned on each call, with nothing
    // cached.
    if (!awareSupported) {
      PluginLog.warn(TAG, "getStdPlusFeature", "NAN is not supported, so can't execute");
      stdPlusMinor = stdPlusMajor = 0;
      return 0;
    }
    if (stdPlusFeature != null) {
      return stdPlusFeature;
    }
    // If the class is missing or the service returns null, the version bytes fall back to 1 and 7,
    // 0 is returned and nothing is cached.
    try {
      semWifiManagerClass = Class.forName("com.samsung.android.wifi.aware.SemWifiAwareManager");
      stdPlusFeature = (long) callSemService(semWifiManagerClass, "sem_wifi_aware",
              "getStdPlusFeature");
    } catch (ClassNotFoundException | NullPointerException e) {
      PluginLog.warn(TAG, " getStdPlusFeature", "error  " + e.getMessage());
      stdPlusMajor = (byte) 1;
      stdPlusMinor = (byte) 7;
      return 0;
    }
    PluginLog.debug(TAG, "getStdPlusFeature", ":" + stdPlusFeature);
    // If parsing yields null, the feature value is still cached, but the version bytes keep
    // whatever they held before.
    StdPlusFeatureInfo stdPlusFeatureInfo = AlgorithmUtils.parseStdPlusFeature(stdPlusFeature);
    if (stdPlusFeatureInfo != null) {
      stdPlusMajor = (byte) stdPlusFeatureInfo.major;
      stdPlusMinor = (byte) stdPlusFeatureInfo.minor;
    }
    return stdPlusFeature;
  }

  public final byte getStdPlusMajor() {
    // Fills the version bytes lazily through getStdPlusFeature; if they are still null afterwards,
    // 0 is returned.
    if (stdPlusMajor == null) {
      getStdPlusFeature();
    }
    return stdPlusMajor == null ? 0 : stdPlusMajor;
  }

  public final byte getStdPlusMinor() {
    if (stdPlusMinor == null) {
      getStdPlusFeature();
    }
    return stdPlusMinor == null ? 0 : stdPlusMinor;
  }

  /**
   * Returns true at once after a successful run. Each early false return leaves initialized unset,
   * so a later call repeats every step from the top.
   */
  public final boolean initialize() {
    if (initialized) {
      return true;
    }
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null) {
      PluginLog.warn(TAG, "initialize", "initialize failed to get WifiManager");
      return false;
    }

    p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    if (p2pManager == null) {
      PluginLog.warn(TAG, "initialize", "initialize failed to get WifiP2pManager");
      return false;
    }
    // The main looper makes P2P callbacks arrive on the main thread, and the null listener means
    // channel loss is not reported.
    p2pChannel = p2pManager.initialize(context, context.getMainLooper(), null);
    if (p2pChannel == null) {
      PluginLog.warn(TAG, "initialize", "initialize failed to initialize P2P channel");
      return false;
    }

    SemWifiP2pManager semWifiP2pManager = (SemWifiP2pManager) context
        .getSystemService("sem_wifi_p2p");
    if (semWifiP2pManager == null) {
      PluginLog.warn(TAG, "initialize", "initialize failed to get SemWifiP2pManager");
      return false;
    }
    // This synchronous vendor reading is only the starting value; the asynchronous connection-info
    // request below may set the flag to true once a group is formed.
    isP2pConnected = semWifiP2pManager.isWifiP2pConnected();
    PluginLog.info(TAG, "initialize", "mIsP2pConnected : " + isP2pConnected);

    // Initial P2P connection status
    p2pManager.requestConnectionInfo(p2pChannel, new P2pConnectionInfoListener(this));

    // WifiAwareManager is required only on devices that declare the Aware feature.
    awareSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE);
    if (awareSupported) {
      wifiAwareManager = (WifiAwareManager) context.getSystemService(Context.WIFI_AWARE_SERVICE);
      if (wifiAwareManager == null) {
        PluginLog.warn(TAG, "initialize", "initialize failed to get WifiAwareManager");
        return false;
      }
    }

    semWifiManager = (SemWifiManager) context.getSystemService("sem_wifi");
    if (semWifiManager == null) {
      PluginLog.warn(TAG, "initialize", "initialize failed to get SemWifiManager");
      return false;
    }

    Object tmp = callSemService(SemWifiManager.class, "sem_wifi", "isWifiSharingSupported");
    wifiSharingSupported = tmp != null && (boolean) tmp;
    PluginLog.info(TAG, "initialize", "is MHS supported : " + wifiSharingSupported);
    tmp = callSemService(SemWifiManager.class, "sem_wifi", "isWifiSharingLiteSupported");
    wifiSharingLiteSupported = tmp != null && (boolean) tmp;
    PluginLog.info(TAG, "initialize", "is WifiSharingLite supported : " + wifiSharingLiteSupported);
    // True only when sharing is supported and the lite variant is not: (true, false) gives true,
    // while (true, true) and (false, any) give false.
    rsdbSupported = wifiSharingSupported && !wifiSharingLiteSupported;

    PluginLog.info(TAG, "initialize", "is RSDB supported : " + rsdbSupported);

    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    locationEnabled = locationManager.isLocationEnabled();
    wifiEnabled = wifiManager.isWifiEnabled();
    StringBuilder builder = new StringBuilder("isLocationEnabled : ");
    builder.append(locationEnabled);
    builder.append(" , countryCode : ");
    // Only a non-empty code replaces the cached value, which keeps its initial "" otherwise.
    String code = (String) callSemService(WifiManager.class, Context.WIFI_SERVICE, "getCountryCode");
    if (code != null && !code.isEmpty()) {
      countryCode = code;
    }
    builder.append(countryCode);
    builder.append(" , Wifi Enabled : ");
    builder.append(wifiEnabled);
    PluginLog.info(TAG, "initialize", builder.toString());
    // Set before the callbacks and receiver are registered, so later calls never repeat those
    // registrations.
    initialized = true;
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only networks with Wi-Fi transport reach networkCallback.
    NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
    connectivityManager.registerNetworkCallback(request, networkCallback);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    // Not exported, so other apps cannot deliver these actions to the receiver; system broadcasts
    // still arrive.
    context.registerReceiver(wifiStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

    // Requires API 33 or later and coarse location. The flag has to be set before the call,
    // because registerCountryCodeCallback returns at once when it is false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      activeCountryCodeCallbackEnabled = true;
      try {
        registerCountryCodeCallback();
      } catch (IllegalStateException e) {
        PluginLog.warn(TAG, "initialize", "registerActiveCountryCodeChangedCallback Exception : " + e.getMessage());
      }
    } else {
      activeCountryCodeCallbackEnabled = false;
    }

    is2GOnly = false;
    String model = Build.MODEL;
    // Any Build.MODEL containing one of these substrings is treated as 2 GHz only. This has to run
    // before updateChannels below.
    if (model.contains("A037F") || model.contains("A037M") || model.contains("A037G")
        || model.contains("A042") || model.contains("A127") || model.contains("E045")
        || model.contains("F127") || model.contains("M045") || model.contains("M127")) {
      PluginLog.warn(TAG, "is2GOnlyModel", model + " supports 2GHz Only");
      is2GOnly = true;
    }

    isWifiDevice = Build.DEVICE.contains("wifi");

    tmp = callSemService(SemWifiP2pManager.class, "sem_wifi_p2p",
        "isP2pSoftApConcurrencySupported");
    p2pSoftApConcurrency = (tmp != null) && (boolean) tmp;
    // Runs last so the location, Wi-Fi and 2 GHz flags it depends on are already set.
    updateChannels();

    countryChangeListeners.clear();
    PluginLog.info(TAG, "initialize", "done");
    return true;
  }

  /** Also false on models that support 2GHz only */
  public final boolean is5GHzBandSupported() {
    // Returns false without caching before initialize has set wifiManager; after that, the first
    // answer is kept.
    if (wifiManager == null) {
      PluginLog.warn(TAG, "is5GHzBandSupported", "mWifiMgr == null");
      return false;
    }
    if (band5GhzSupported == null) {
      band5GhzSupported = wifiManager.is5GHzBandSupported() && !is2GOnly;
    }
    return band5GhzSupported;
  }

  public final boolean is6GHzBandSupported() {
    if (wifiManager == null) {
      PluginLog.warn(TAG, "is6GHzBandSupported", "mWifiMgr == null");
      return false;
    }
    // Not affected by is2GOnly, although updateChannels ignores 6 GHz on such devices.
    if (band6GhzSupported == null) {
      band6GhzSupported = wifiManager.is6GHzBandSupported();
    }
    return band6GhzSupported;
  }

  public final boolean isWifiApEnabled() {
    // Returns false while semWifiManager is unset.
    if (semWifiManager == null) {
      PluginLog.warn(TAG, "isWifiApEnabled", "mSemWifiMgr == null");
      return false;
    }
    int wifiApState = semWifiManager.getWifiApState();
    // 13 = AP enabled, 12 = AP enabling
    return wifiApState == 13
        || wifiApState == 12;
  }

  /**
   * Picks the channel source from current state. With location on, it uses WifiScanner; with
   * location off and Wi-Fi on, it uses the vendor P2P query; with both off, the lists from the
   * previous pass are kept. For example, with location off and Wi-Fi on, vendor frequencies [5180,
   * 5220, 5745] set the 5220 and 5745 flags to true. On 2 GHz-only devices nothing changes, so the
   * lists stay empty and the flags stay false.
   */
  public final void updateChannels() {
    if (is2GOnly) {
      // No 5GHz or 6Ghz for this device
      return;
    }
    if (locationEnabled) {
      channels5Ghz = getAvailableChannels("WIFI_BAND_5_GHZ");
    } else if (wifiEnabled) {
      channels5Ghz = getChannelsMhz("WIFI_BAND_5_GHZ");
    }
    channel5220Available = channels5Ghz.contains(5220);
    channel5745Available = channels5Ghz.contains(5745);
    // When 6 GHz is unsupported, channels6Ghz and channel6435Available keep their previous values.
    if (is6GHzBandSupported()) {
      if (locationEnabled) {
        channels6Ghz = getAvailableChannels("WIFI_BAND_6_GHZ");
      } else if (wifiEnabled) {
        channels6Ghz = getChannelsMhz("WIFI_BAND_6_GHZ");
      }
      channel6435Available = channels6Ghz.contains(6435);
    }
  }


  /**
   * Registers by reflection against the hidden ActiveCountryCodeChangedCallback interface, passing
   * the main executor so CountryCodeCallbackHandler runs on the main thread. The proxy is built
   * only once, so re-registration passes the same object. Reflection and state errors are logged,
   * not rethrown.
   */
  public final void registerCountryCodeCallback() {
    if (!activeCountryCodeCallbackEnabled) return;
    try {
      Class<?> callbackClass = Class.forName(
              "android.net.wifi.WifiManager$ActiveCountryCodeChangedCallback");
      if (countryCodeCallback == null) {
        countryCodeCallback = Proxy.newProxyInstance(
                callbackClass.getClassLoader(),
                new Class<?>[]{callbackClass},
                new CountryCodeCallbackHandler(this));
      }
      wifiManager.getClass().getMethod("registerActiveCountryCodeChangedCallback",
              Executor.class, callbackClass)
              .invoke(wifiManager, context.getMainExecutor(), countryCodeCallback);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
             | ClassNotFoundException | IllegalStateException e) {
      PluginLog.warn(TAG, "registerActiveCountryCodeChangedCallback", "Exception : " + e.getMessage());
    }
  }
}
