package app.identity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.AppLog;
import app.util.ActionConsumer;
import bluetooth.ScanFilterSet;

/**
 * The scan repository's main-looper timer: message 3 (and the retry message 2) applies the
 * effective scan type — stop when none is wanted, else (re)start the platform scanner on it,
 * its results going to the repository's scan stream.
 */
public final class TimerHandler extends Handler {
    public final BleScanRepository repository;
    public final int kind;

    public TimerHandler(BleScanRepository repository, Looper looper, int kind) {
        super(looper);
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 2 && msg.what != 3) {
            return;
        }
        BleScanRepository repo = this.repository;
        ScanFilterSet next = repo.computeScanType();
        if (next == ScanFilterSet.NONE) {
            repo.stopBleScan();
            return;
        }
        if (repo.scanActive && repo.currentScanType == next) {
            return;
        }
        repo.stopBleScan();
        AppLog.info("BleScanRepository", "startBleScan", "type: " + next);
        repo.getScanStream();
        repo.resultSink.sendCommand(next, true, new ActionConsumer(5, repo));
        repo.scanner = repo.resultSink;
        repo.scanActive = true;
        repo.scanState = true;
        repo.currentScanType = next;
    }
}
