package scan;

import java.util.TreeSet;

/** The scans one client asked for; close stops exactly those. */
public final class ScanSession {
    public final ScanRepository repository;
    public final TreeSet<Integer> types = new TreeSet<>();

    public ScanSession(ScanRepository repository) {
        this.repository = repository;
    }

    public synchronized void start(int type) {
        types.add(type);
        repository.startScan(type);
    }

    public synchronized void close() {
        int[] stop = types.stream().mapToInt(Integer::intValue).toArray();
        types.clear();
        repository.stopScans(stop);
    }
}
