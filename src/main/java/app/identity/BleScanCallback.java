/*
 * Adapts Android scan callbacks: each result is converted to ScanResultData and handed to the
 * BleScanner's resultCallback, while failures are only logged.
 */
package app.identity;

import app.util.AppLog;

final public class BleScanCallback extends android.bluetooth.le.ScanCallback {

    public final BleScanner sink ;

    public BleScanCallback( BleScanner resultSink ) {
        super();
        sink = resultSink;
    }

    @Override public void onScanFailed(int errorCode) {
        AppLog.info("BleScanner", "ScanCallback", "onScanFailed : " + errorCode);
    }

    @Override public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
        sink.resultCallback.accept(bluetooth.ScanResultData.fromScanResult(result));
    }
}
