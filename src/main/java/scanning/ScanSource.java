package scanning;

/** Runs scans by type number. */
public interface ScanSource {
    void startScan(int type);

    void stopScans(int[] types);
}
