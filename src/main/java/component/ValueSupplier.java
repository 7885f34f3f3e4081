package component;

import android.os.SystemClock;

import app.continuity.discovery.PhoneVisibilityRepository;

import java.util.function.Supplier;

/**
 * Supplies a value read at call time. kind 3: the elapsed-realtime clock, in milliseconds, that
 * timestamps command states (the target is the platform store it was made for); kind 4: the
 * PhoneVisibilityRepository's current pre-enable flag, which decides MY_DEVICE_ONLY visibility.
 */
public class ValueSupplier implements Supplier {
    public final int kind;
    public final Object target;

    public ValueSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 3:
                return SystemClock.elapsedRealtime();
            default:
                return ((PhoneVisibilityRepository) target).preEnabled;
        }
    }
}
