package app.wifi;

import app.util.AppLog;

/** Shared profile install callbacks. DEFAULT only writes each result to the log. */
public final class ProfileCallbacks implements ProfileCallback {
    public static final ProfileCallbacks DEFAULT = new ProfileCallbacks();

    @Override
    public void onResult2(int result, Object data) {
        AppLog.info("ProfileInstaller", "onResult", "result=" + result + (data != null ? ", data=" + data : ""));
    }

    @Override
    public void onError() {
        AppLog.error("ProfileInstaller", "onError", "profile install failed");
    }
}
