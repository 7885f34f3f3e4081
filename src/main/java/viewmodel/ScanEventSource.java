package viewmodel;

import java.util.ArrayList;

import scan.ScanRepository;

/**
 * Collects the events of one scan repository: kind 0 its results, kind 1 its states (the set of
 * running scan types). reset drops what was collected.
 */
public final class ScanEventSource {
    public final ScanRepository repository;
    public final int kind;
    public final ArrayList<Object> events = new ArrayList<>();

    public ScanEventSource(ScanRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
        if (kind == 1 && repository != null) {
            synchronized (repository) {
                repository.stateListeners.add(this);
            }
        }
    }

    public synchronized void emit(Object event) {
        events.add(event);
    }

    public synchronized void reset() {
        events.clear();
    }
}
