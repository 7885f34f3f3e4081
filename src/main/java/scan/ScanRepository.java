package scan;

import java.util.TreeSet;

import app.util.AppLog;

import scanning.ScanSource;

import viewmodel.ScanEventSource;

/**
 * The running scans, by type. Each start and stop is reported to the state listeners; a closed
 * repository starts nothing.
 */
public final class ScanRepository implements ScanSource {
    public final Object[] dependencies;
    public final TreeSet<Integer> activeScans = new TreeSet<>();
    public final java.util.ArrayList<ScanEventSource> stateListeners = new java.util.ArrayList<>();
    public boolean closed;

    public ScanRepository(Object... dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public synchronized void startScan(int type) {
        if (!closed && activeScans.add(type)) {
            notifyStates();
        }
    }

    @Override
    public synchronized void stopScans(int[] types) {
        boolean changed = false;
        for (int type : types) {
            changed |= activeScans.remove(type);
        }
        if (changed) {
            AppLog.info("ScanRepository", "stopScans", "active=" + activeScans);
            notifyStates();
        }
    }

    public synchronized void close() {
        closed = true;
        activeScans.clear();
        notifyStates();
    }

    private void notifyStates() {
        for (ScanEventSource listener : stateListeners) {
            listener.emit(new TreeSet<>(activeScans));
        }
    }
}
