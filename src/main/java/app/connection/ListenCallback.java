/*
 * Adapts two asynchronous results into follow-up calls, with the kind fixed by the constructor
 * used. Kind 0 logs a listen-stop code and passes the stored int together with that code to the
 * account repository's stopListen. Kind 1 forwards a Boolean result to a ConnectionEmitter and
 * adjusts it according to the stored int and the Wi-Fi settings.
 */
package app.connection;

import app.util.AppLog;
import app.wifi.aware.WifiStateManagerImpl;
import emitters.ConnectionEmitter;
import java.util.function.Consumer;

// Consumers for listen-stop codes and connection results, selected by kind.
public final class ListenCallback implements Consumer {

    public final int kind;
    public final int third;
    public final Object first;
    public final Object second;

    public ListenCallback(WifiStateManagerImpl wifi, int intArg, ConnectionEmitter emitter) {
        kind = 1;
        this.first = wifi; this.third = intArg; this.second = emitter;
    }

    public ListenCallback(SamsungAccountRepository helper, PendingRequest pending, int intArg) {
        kind = 0;
        this.first = helper;
        this.second = pending;
        this.third = intArg;
    }

    @Override
    public void accept(Object object) {
        switch (kind) {
            default: {
                WifiStateManagerImpl wifi = (WifiStateManagerImpl) this.first;
                ConnectionEmitter emitter = (ConnectionEmitter) this.second;
                Boolean boolean_ = (Boolean) object;
                int intArg = this.third;
                // For a value of 30 or less, a result counts as success only while P2P is disabled
                // in the settings. For example, 30 with true and p2pEnabled true delivers false,
                // while 31 delivers true unchanged.
                if(intArg <= 30) {
                    boolean success = boolean_ && !wifi.settings.p2pEnabled;
                    emitter.deliver(success);
                } else
                    emitter.deliver(boolean_);
            } break;
            case 0: {
                SamsungAccountRepository helper = (SamsungAccountRepository) this.first;
                PendingRequest pending = (PendingRequest) this.second;
                Integer code = (Integer) object;
                helper.getClass();
                AppLog.info("ConnectionListenHelper", "startListen", "stopped! code=" + code + ", " + pending);
                // A null code throws NullPointerException when unboxed, after it has been logged.
                int arg = code;
                helper.stopListen(this.third, arg);
            } break;
        }
    }
}
