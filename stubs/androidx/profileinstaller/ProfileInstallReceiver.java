// Stand-in for androidx.profileinstaller.ProfileInstallReceiver (served only inside the
// profileinstaller AAR). No baseline ART profile is packaged here, so an install request is
// answered with result 6 (profile not found), as the library does for an app without one.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileInstallReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_PROFILE = "androidx.profileinstaller.action.INSTALL_PROFILE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_INSTALL_PROFILE.equals(intent.getAction())) {
            setResultCode(6);
        }
    }
}
