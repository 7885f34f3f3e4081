/*
 * Removes one stored terms agreement from the SATerms shared preferences once its send is reported
 * as done. The key given at construction names the preference entry, and onResult logs the outcome
 * and deletes that entry only when the result equals Boolean.TRUE; any other value, null included,
 * keeps it.
 */
package terms;

import android.app.Application;

import app.bytes.ByteArrayUtils;
import app.core.AttachAction;
import app.util.AppLog;

/** After an agreement was sent, drops it from the stored agreements (SATerms). */
public final class AgreementCallback {
    public final AttachAction taskHolder;
    public final String key;
    public final long timestamp;

    public AgreementCallback(AttachAction taskHolder, String key, long timestamp) {
        this.taskHolder = taskHolder;
        this.key = key;
        this.timestamp = timestamp;
    }

    public void onResult(Object sent) {
        AppLog.info("AgreementCallback", "onResult", this.key + " sent=" + sent);
        // taskHolder.primary must be an Application or the cast throws ClassCastException; apply()
        // queues the removal and writes it to disk asynchronously.
        if (Boolean.TRUE.equals(sent)) {
            ((Application) this.taskHolder.primary).getSharedPreferences(ByteArrayUtils.toPrefsName("SATerms"), 0)
                    .edit().remove(this.key).apply();
        }
    }
}
