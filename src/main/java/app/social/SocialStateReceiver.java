/*
 * Broadcast receiver for the social service repository. actionType 0 turns social-service actions
 * into state codes or certificate-visibility updates. Any other actionType treats every broadcast
 * it receives as the certificate becoming unavailable.
 */
package app.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppLog;

public final class SocialStateReceiver extends BroadcastReceiver {
    public final int actionType;
    public final SocialServiceRepository repository;

    public SocialStateReceiver(SocialServiceRepository repository, int actionType) {
        this.actionType = actionType;
        this.repository = repository;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.actionType) {
            case 0: {
                String action = intent != null ? intent.getAction() : null;
                // A null intent or a null action is ignored.
                if (action == null) {
                    break;
                }
                boolean isAvailable;
                AppLog.info("SocialServiceRepository", "onReceive ", action);
                switch (action) {
                    case "com.samsung.android.mobileservice.social.ACTION_BUDDY_LIST_CHANGED":
                    case "com.samsung.android.mobileservice.social.ACTION_BUDDY_CONTACT_UPLOADED":
                        // Both buddy-list actions post the same code 3.
                        repository.stateSubject.post(3);
                        break;

                    case "com.samsung.android.mobileservice.social.ACTION_CERT_SERVICE_STATE":
                        // A missing extra counts as false, which also clears the cached feature
                        // flag.
                        isAvailable = intent.getBooleanExtra("buddy_cert_visible", false);
                        AppLog.info("SocialServiceRepository", "onReceive", action + ", isAvailable:" + isAvailable);
                        SocialServiceRepository.notifyCertVisible(repository, isAvailable);
                        break;

                    case "com.samsung.android.mobileservice.social.ACTION_CONTACT_HASH_CHANGED":
                        repository.stateSubject.post(4);
                        break;
                }
                break;
            }
            default: {
                // A null intent is logged as an empty action, and the receiver still marks the
                // certificate unavailable.
                String intentAction = intent != null ? intent.getAction() : "";
                AppLog.info("SocialServiceRepository", "onReceive", intentAction);
                SocialServiceRepository.notifyCertVisible(repository, false);
                break;
            }
        }
    }
}
