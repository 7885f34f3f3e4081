package events;

import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.util.AppLog;

import visibility.VisibilityMode;

/**
 * Steps of the switch to my-device visibility: kind 19 tells whether a settings change is that
 * switch, kind 20 logs the result, kind 21 logs the failure (a timeout).
 */
public final class EventFunction implements ObjectConsumer, ErrorHandler, Function2 {
    public final int kind;

    public EventFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object change) {
        return Boolean.valueOf(test(change));
    }

    @Override
    public boolean test(Object change) {
        return change == VisibilityMode.MY_DEVICE_ONLY;
    }

    @Override
    public void accept(Object value) {
        if (kind == 21) {
            AppLog.errorWithCause("ConnectionViewModel", "doSwitchNoOneToMyDevice", (Throwable) value);
        } else {
            AppLog.info("ConnectionViewModel", "doSwitchNoOneToMyDevice", "updated: " + value);
        }
    }
}
