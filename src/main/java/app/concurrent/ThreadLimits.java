/*
 * Fixes maxThreads at 15 on watches, otherwise continuity support, never below zero.
 */
package app.concurrent;

import app.device.SemDeviceProps;

public abstract class ThreadLimits {
	public static final int maxThreads = Math.max(DeviceUtil.isWatchDevice() ? 15 : SemDeviceProps.getContinuitySupport(), 0);
}
