/*
 * Requests a BLE scan from a nano app. apply takes whether the nano app is available: when true it
 * builds a chain over the nano app manager's availability stream that uses a new
 * NanoAppScanStarter as its consumer step and ends with the NANO_APP_SCAN_TIMEOUT value and unit;
 * when false it returns FALSE at once. accept turns the manufacturer data filters into one
 * NanoCommand message and sends it, marking the scanner's nanoAppAvailable only when the send
 * succeeds.
 */
package app.identity;

import android.bluetooth.le.ScanFilter;

import com.google.protobuf.C_2;

import java.util.ArrayList;
import java.util.Objects;

import app.continuity.discovery.BleCallbackDispatcher;
import app.config.AppConfig;
import app.nanoapp.AdType;
import app.nanoapp.ManufacturerData;
import app.nanoapp.NanoCommand;
import app.nanoapp.ScanMode;
import app.nanoapp.ServiceType;
import app.util.AppLog;
import app.util.StringUtil;
import bluetooth.ScanFilterSet;

public final class NanoAppScanStarter implements Y1.f_2, Y1.d {
    public final BleOffloadingScanner offloadScanner;
    public final ScanFilterSet scanFilters;

    public NanoAppScanStarter(BleOffloadingScanner offloadScanner, ScanFilterSet scanFilters) {
        this.offloadScanner = offloadScanner;
        this.scanFilters = scanFilters;
    }

    @Override
    public void accept(Object o) {
        W1.b_2 sub = (W1.b_2) o;
        // Collects the data and mask hex of each filter that is sent, for the single log line
        // after the send.
        StringBuilder params = new StringBuilder(128);
        ArrayList filters = this.scanFilters.buildFilters();
        C_2 message = NanoCommand.newBuilder();
        ServiceType scanType = ServiceType.SERVICE_TYPE_NOT_SET;
        message.getClass();
        message.c();
        // Service type and scan mode are set on the message before any filter is added.
        NanoCommand.setServiceType((NanoCommand) message.K);
        ScanMode mode = ScanMode.CHRE_BLE_SCAN_MODE_UNSPECIFIED;
        message.c();
        NanoCommand.setScanMode((NanoCommand) message.K);
        for (int i10 = 0; i10 < filters.size(); i10++) {
            ScanFilter filter = (ScanFilter) filters.get(i10);
            byte[] data = filter.getManufacturerData();
            byte[] mask = filter.getManufacturerDataMask();
            C_2 build;
            // A filter without both data and mask, or with either longer than 27 bytes, is left
            // out of the message and the log; 27 plus the two prefix bytes fills the 29-byte
            // buffers.
            if (data != null && mask != null && data.length <= 27 && mask.length <= 27) {
                int limit = data.length;
                params.append("(data:[");
                params.append(StringUtil.toHex(data));
                params.append("],mask:[");
                params.append(StringUtil.toHex(mask));
                params.append("])");
                // two prefix bytes ahead of the filter data, fully masked
                byte[] dataType = new byte[29];
                dataType[0] = 117;
                dataType[1] = 0;
                // Example: 5 data bytes fill positions 2 to 6 and the length field becomes 7;
                // positions 7 to 28 stay zero in both data and mask.
                System.arraycopy(data, 0, dataType, 2, limit);
                byte[] builder = new byte[29];
                builder[0] = -1;
                builder[1] = -1;
                System.arraycopy(mask, 0, builder, 2, limit);
                build = ManufacturerData.newBuilder();
                AdType vendorData = AdType.CHRE_BLE_AD_TYPE_SERVICE_DATA_NONE;
                build.c();
                ManufacturerData.setAdType((ManufacturerData) build.K);
                build.c();
                ManufacturerData.setLength((ManufacturerData) build.K, limit + 2);
                // All 29 bytes are sent for data and mask, whatever the length field says.
                com.google.protobuf.k_2 dataBytes = com.google.protobuf.l_2.k(dataType, 0, 29);
                build.c();
                ManufacturerData.setData((ManufacturerData) build.K, dataBytes);
                com.google.protobuf.k_2 maskBytes = com.google.protobuf.l_2.k(builder, 0, 29);
                build.c();
                ManufacturerData.setDataMask((ManufacturerData) build.K, maskBytes);
            } else {
                build = null;
            }
            if (build != null) {
                message.c();
                NanoCommand.addFilter((NanoCommand) message.K, (ManufacturerData) build.a());
            }
        }
        com.google.protobuf.a_2 command = (NanoCommand) message.a();
        BleOffloadingScanner scanner = this.offloadScanner;
        // nanoAppAvailable is set only when sendMessage returns true; a failed send leaves it
        // unchanged and logs nothing.
        if (scanner.nanoAppManager.sendMessage(command.c())) {
            AppLog.info("BleOffloadingScanner", "startNanoAppScan", params + ", requested to nano app");
            scanner.nanoAppAvailable = true;
        }
    }

    @Override
    public Object apply(Object o) {
        boolean nanoAvailable = ((Boolean) o).booleanValue();
        if (nanoAvailable) {
            BleOffloadingScanner scanner = this.offloadScanner;
            V1.e_2 ordinal = scanner.nanoAppManager.availability();
            U1.e_2 scheduler = scanner.schedulers.io();
            // A null io scheduler throws NullPointerException with "scheduler is null" before the
            // chain is built.
            Objects.requireNonNull(scheduler, "scheduler is null");
            h2.i_2 observable = new h2.i_2(ordinal, scheduler, 5);
            // A fresh starter with the same scanner and filters is the consumer step, so accept
            // runs inside the chain.
            NanoAppScanStarter consumer = new NanoAppScanStarter(scanner, this.scanFilters);
            h2.i_2 started = new h2.i_2(observable, consumer, 2);
            BleCallbackDispatcher filter = new BleCallbackDispatcher(13);
            h2.i_2 filtered = new h2.i_2(started, filter, 3);
            BleCallbackDispatcher mapper = new BleCallbackDispatcher(14);
            h2.s_2 mapped = new h2.s_2(filtered, mapper, 1);
            V1.e_2 timeout = new h2.g_2(mapped, 2);
            AppConfig config = AppConfig.NANO_APP_SCAN_TIMEOUT;
            return timeout.l(config.value, config.unit, s2.f_2.b).i();
        } else {
            // With no nano app, FALSE is returned without touching the scanner.
            return V1.l_2.d(Boolean.FALSE);
        }
    }
}
