/*
 * Holds device helpers: a stream reduction that starts from zero, and a lazily cached check of
 * whether the build characteristics property names a watch.
 */
package app.concurrent;

import app.device.SemDeviceProps;

import app.util.ValueMerger;

import java.util.Random;
import java.util.stream.Stream;

public abstract class DeviceUtil {

  /**
   * Tri-state cache for isWatchDevice: -1 means not yet read, 1 a watch, and 0 anything else,
   * including a missing property.
   */
  public static int cachedWatchState;

  /** The SDK version code sent with internal commands (1.3.8002). */
  public static final int version = 138002;

  static {
    "0123456789ABCDEF".toCharArray();
    new Random();
    cachedWatchState = -1;
  }

  public static int sumIntegers(Stream stream) {
    ValueMerger valueMerger = new ValueMerger(1);
    // Starts from 0, so an empty stream yields 0.
    return (Integer)stream.reduce(Integer.valueOf(0), valueMerger);
  }

  public static boolean isWatchDevice() {
    if (cachedWatchState == -1) {
      String deviceProfile = SemDeviceProps.getSystemProperty("ro.build.characteristics");
      if (deviceProfile != null && deviceProfile.contains("watch")) {
        cachedWatchState = 1;
      } else {
        cachedWatchState = 0;
      }
    }
    return cachedWatchState == 1;
  }
}
