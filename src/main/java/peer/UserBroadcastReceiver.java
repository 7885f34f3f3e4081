package peer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppLog;

/** Kind 1: when this user goes to the background, the owning service stops itself. */
public final class UserBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public UserBroadcastReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("UserBroadcastReceiver", "onReceive", intent == null ? "" : String.valueOf(intent.getAction()));
        if (intent != null && "android.intent.action.USER_BACKGROUND".equals(intent.getAction())) {
            ((Service) owner).stopSelf();
        }
    }
}
