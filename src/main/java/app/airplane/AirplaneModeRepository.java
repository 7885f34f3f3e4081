package app.airplane;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import app.identity.MultiEventReceiver;
import app.nsd.NsdServerRepository;
import app.state.BooleanStateHolder;

/**
 * Airplane mode: the last value read from the global setting and a state holder that emits every
 * change (the receiver updates both).
 */
public final class AirplaneModeRepository {
    public final Object contextProvider;
    /** A BooleanStateHolder; readers cast it. */
    public final Object stateHolder = new BooleanStateHolder();
    public final Object subject = stateHolder;
    public boolean airplaneOn;

    public AirplaneModeRepository(NsdServerRepository contextProvider) {
        this.contextProvider = contextProvider;
        Context context = (Context) contextProvider.context;
        this.airplaneOn = context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        ((BooleanStateHolder) stateHolder).emit(airplaneOn);
        contextProvider.registerReceiver(new MultiEventReceiver(8, this), new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED), null);
    }
}
