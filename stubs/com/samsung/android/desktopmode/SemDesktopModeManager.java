// Stand-in for the phone maker's com.samsung.android.desktopmode.SemDesktopModeManager (system service
// "desktopmode"). It behaves as a device without desktop mode: its state is never ENABLED.
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    private final SemDesktopModeState state = new SemDesktopModeState(0);

    public SemDesktopModeState getDesktopModeState() {
        return state;
    }
}
