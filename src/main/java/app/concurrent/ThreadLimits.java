package app.concurrent;

import app.device.DeviceProps;

public abstract class ThreadLimits {
	public static final int maxThreads = Math.max(DeviceUtil.isWatchDevice() ? 15 : DeviceProps.getContinuitySupport(), 0);
}
