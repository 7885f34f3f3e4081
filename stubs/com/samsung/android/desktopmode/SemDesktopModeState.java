// Stand-in for the phone maker's com.samsung.android.desktopmode.SemDesktopModeState: the desktop mode
// state that its manager reports; getEnabled() is ENABLED while desktop mode runs.
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    public static final int ENABLED = 4;

    private final int enabled;

    public SemDesktopModeState(int enabled) {
        this.enabled = enabled;
    }

    public int getEnabled() {
        return enabled;
    }
}
