package app.social;

import android.bluetooth.BluetoothAdapter;

import app.nsd.NsdServerRepository;

import java.util.concurrent.Callable;

/**
 * Reads a value from the platform when called. Kind 6 gives the local Bluetooth address, from
 * which the local device identifier is derived.
 */
public final class SourceCallable implements Callable {
    public final int kind;
    public final Object source;

    public SourceCallable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object call() {
        switch (kind) {
            default: {
                // Reads the adapter through the context; getBluetoothAdapter() would do the same.
                BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) ((android.content.Context) ((NsdServerRepository) source).context)
                        .getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
                if (adapter == null) {
                    throw new IllegalStateException("no bluetooth adapter");
                }
                return adapter.getAddress();
            }
        }
    }
}
