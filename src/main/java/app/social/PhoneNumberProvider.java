package app.social;

import android.telephony.TelephonyManager;
import app.functional.ObjectConsumer;
import app.nsd.NsdServerRepository;
import app.util.AppLog;
import emitters.ConnectionEmitter;
import app.task.AwaitableAction;

public final class PhoneNumberProvider implements ObjectConsumer, AwaitableAction {

    public final ContactHashRepository owner;

    public PhoneNumberProvider(ContactHashRepository owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object command) {
        Integer event = (Integer) command;
        ContactHashRepository repository = this.owner;
        // Unboxing a null event throws NullPointerException. Any value other than 4 is ignored.
        if (event == 4) {
            AppLog.info("PhoneNumberRepository", "listenSocialService", "CONTACT_LIST_CHANGED");
            repository.phoneCache.clear();
            repository.hashLock.publish(Boolean.TRUE);
        }

    }

    @Override
    public void subscribe(ConnectionEmitter action) {
        // Checks the privileged phone-state permission before asking TelephonyManager, and reports
        // a missing permission as IllegalAccessException.
        if (!((NsdServerRepository) this.owner.host).hasPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")) {
            action.onError(new IllegalAccessException("No permission"));
        } else {
            TelephonyManager tm = (TelephonyManager)
                    this.owner.context.getSystemService("phone");
            if (tm == null) {
                action.onError(new IllegalStateException("No TelephonyManager"));
            } else {
                String number = tm.getLine1Number();
                if (number == null) {
                    action.onError(new IllegalStateException("empty line1 number"));
                } else if (number.length() == 10 && number.startsWith("000000")) {
                    action.onError(new IllegalStateException("Not real number"));
                } else {
                    action.onSuccess(number);
                }
            }
        }
    }
}
