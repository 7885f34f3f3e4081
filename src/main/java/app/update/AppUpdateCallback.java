/*
 * Serves as the callback for an app-update check that runs against an AppSessionManager. The kind
 * field picks what accept does, while apply ignores its argument and returns the manager's current
 * update status. Kind 0 opens a store product page when the status is 2 or 3. Kind 2 caches a
 * StoreAppInfo's version codes in the manager's SharedPreferences (fifth) and sets the next store
 * call four days out. Every other kind treats the value as a Throwable and sets an earlier retry
 * time. The success and error paths both write key_stub_call_next_time.
 */
package app.update;

import app.session.AppSessionManager;
import app.util.AppLog;

import app.functional.ObjectConsumer;
import app.functional.Function2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AppUpdateCallback implements ObjectConsumer, Function2 {
  public final int kind;
  public final AppSessionManager checker;


  public AppUpdateCallback(AppSessionManager manager, int kind) {
    this.kind = kind;
    checker = manager;
  }


  @Override
  public Object apply(Object storeAppInfo) {
    return checker.getAppUpdateStatus();
  }


  @Override
  public void accept(Object value) {
    switch (kind) {
      case 0:
      {
        AppSessionManager checker = this.checker;
        int status = checker.getAppUpdateStatus();
        // Statuses 2 and 3 are the only ones that lead to the store page; any other value logs and
        // returns.
        if (status != 3 && status != 2) {
          AppLog.info("AppUpdateChecker", "triggerAppUpdateUi", "update is not required");
          return;
        }
        try {
          AppLog.info("AppUpdateChecker", "startAppUpdateActivity", "in");

          Intent intent = new Intent();
          intent.setData(Uri.parse("samsungapps://ProductDetail/com.samsung.android.mdx.kit"));
          // NEW_TASK lets startActivity run from the Context held in checker.second even when it
          // is not an Activity.
          intent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

          ((Context)checker.second)
              .startActivity(intent);
        }
        catch (Exception e) {
          // Any launch failure, such as no app handling the URI, is logged and swallowed, so this
          // branch never throws.
          AppLog.errorWithCause("AppUpdateChecker", "startAppUpdateActivity", e);
        }
        return;
      }

      // Handles every kind other than 0 and 2 and expects value to be a Throwable; any other type
      // throws ClassCastException.
      default:
      {
        final Throwable e = (Throwable) value;

        AppSessionManager checker = this.checker;
        String msg = e.getMessage();
        // A timeout, or a message that contains "HTTP" (a server error), puts the next call one day
        // out (86,400,000 ms); any other error six hours out (21,600,000 ms).
        long delay = (msg != null && msg.contains("HTTP")) || e instanceof TimeoutException ? TimeUnit.DAYS.toMillis(1) : TimeUnit.HOURS.toMillis(6);
        long nextTime = System.currentTimeMillis() + delay;
        AppLog.info("AppUpdateChecker", "retrieveStoreAppInfo", "update next sync time " + nextTime + ", in error=" + e.getMessage());
        ((SharedPreferences) checker.fifth).edit().putLong("key_stub_call_next_time", nextTime).apply();
        return;
      }

      case 2:
      {
        // Both version codes and the next-call time (now plus 345,600,000 ms) go through one
        // editor, and apply writes them asynchronously.
        final StoreAppInfo storeAppInfo = (StoreAppInfo) value;

        AppSessionManager appSessionManager = checker;

        AppLog.info("AppUpdateChecker", "retrieveStoreAppInfo", "update local cache " + storeAppInfo.toString());

        ((SharedPreferences)appSessionManager.fifth).edit()
          .putLong("key_policy_latest_version_code", storeAppInfo.latestVersionCode)
          .putLong("key_policy_force_update_version_code", storeAppInfo.forceUpdateVersionCode)
          .putLong("key_stub_call_next_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(4))
          .apply();
      }
    }
  }
}
