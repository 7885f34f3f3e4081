/*
 * Handles nano app events for a BleOffloadingScanner according to the mode t given at
 * construction. Modes 0 and 1 record the scan-start outcome in the scanner's nanoAppAvailable
 * flag. Other modes take a PacketNano: an advertising report (type 1, sequence 3) is parsed, its
 * advertising structures are walked to gather manufacturer data, and a ScanResultData is passed to
 * the scanner's current resultConsumer; type 4 refreshes availability from the NanoAppManager.
 */
package app.identity;

import app.functional.ObjectConsumer;
import app.util.AppLog;
import app.util.StringUtil;
import proto.NanoAdvReport;

import java.util.Arrays;
import java.util.function.Consumer;

// t selects the event: 0 = scan start result, 1 = scan start error, otherwise a received nano packet.
final public class NanoEventHandler implements ObjectConsumer {
    public final BleOffloadingScanner scanner ;
    public final int t ;

    public NanoEventHandler(BleOffloadingScanner bleOffloadingScanner, int t ) {
        this.t = t;
        this.scanner = bleOffloadingScanner ;
    }

    @Override public void accept(Object o) {
        switch ( t ) {
            case 0 :
                final Boolean isScanSuccess = (Boolean) o ;
                AppLog.info("BleOffloadingScanner", "startBleScan", "isScanSuccess=" + isScanSuccess);
                scanner.nanoAppAvailable = isScanSuccess ;
                break;
            case 1 :
                final Throwable throwable = (Throwable) o ;
                AppLog.error("BleOffloadingScanner", "startBleScan", "nano is not available. error=" + throwable);
                scanner.nanoAppAvailable = false ;
                break;
            default :
                final device.PacketNano packetNano = (device.PacketNano) o ;
                if (packetNano.type == 1 && packetNano.sequence == 3) {
                    try {
                        // A null payload is parsed as an empty message instead of failing.
                        final byte[] data = packetNano.payload == null ? new byte[0] : packetNano.payload;
                        final NanoAdvReport report = NanoAdvReport.parseFrom(data);
                        String addr = StringUtil.toHex( report.getAddress().toByteArray() );
                        int flags = report.getFlags() ;
                        int rssi = report.getRssi();
                        byte[] scanRecord = report.getReportData().toByteArray();
                        // The consumer is read once, so a result goes to whichever consumer was
                        // set when parsing began.
                        final Consumer consumer = scanner.resultConsumer ;

                        byte[] manufacturerSpecificData = null ;
                        // The condition keeps both the length byte and the type byte in range;
                        // with the loop's idx++, idx += dataLength moves to the next structure,
                        // e.g. a structure at 0 with length 3 puts the next at 4.
                        for ( int idx = 0 ; idx + 1 < scanRecord.length ; idx++ ) {
                            try {
                                final int dataLength = scanRecord[idx] & 0xff;
                                // fieldType stays a signed byte, which is why it is compared
                                // against (byte) 0xFF.
                                final int fieldType = scanRecord[idx + 1];
                                // The first byte(length) should be greater than 1.
                                if (dataLength <= 1) {
                                    break;
                                }
                                //
                                // Manufacturer Specific data format
                                //
                                // byte 0: length of the rest of the field (type + company code + data)
                                // byte 1: type == 0xff
                                // byte 2~3: company identifier code
                                // byte 4~end: (length - 3) bytes of data
                                if (
                                    fieldType == (byte) 0xFF   // Manufacturer specific data(0xFF)
                                        && (scanRecord[idx + 2] == 117 && scanRecord[idx + 3] == 0)    // company identifier 0x0075
                                ) {
                                    // length == 1(type) + 2(company) + M(data)
                                    if (manufacturerSpecificData == null) {
                                        // Copies dataLength - 3 bytes: at idx 0 with dataLength 5,
                                        // the range is 4 to 6 (exclusive), i.e. 2 bytes.
                                        manufacturerSpecificData = Arrays.copyOfRange(
                                                scanRecord,
                                                idx + 4,  // skip 4: length-byte + type-byte + company code
                                                (idx + 2) + dataLength - 1);  // +2: length-byte + type-byte
                                    } else {
                                        // Later matching structures are appended, so the result is
                                        // the concatenation of all of them in record order.
                                        byte[] str = new byte[manufacturerSpecificData.length + dataLength - 3];
                                        // the new array is kept even if the record is cut short while copying
                                        byte[] previous = manufacturerSpecificData;
                                        manufacturerSpecificData = str;
                                        System.arraycopy(previous, 0, str, 0, previous.length);
                                        System.arraycopy(scanRecord, idx + 4, str, previous.length, dataLength - 3);
                                    }
                                }
                                idx += dataLength;
                            } catch (Exception e) {
                                break;
                            }
                        }
                        // manufacturerSpecificData stays null when no matching structure was
                        // found; flag bits 0x10 and 0x01 become the two booleans.
                        consumer.accept(new bluetooth.ScanResultData(addr, (flags&0x10) != 0 ? true : false, (flags&0x01) != 0 ? true : false, rssi, scanRecord, manufacturerSpecificData));
                    } catch (Exception e) {
                        // If parsing the report fails, nothing is delivered for this packet.
                        AppLog.error("BleOffloadingScanner", "onReceiveAdvReport", "Exception : " + e.getMessage());
                    }
                } else if (packetNano.type == 4) { // NANO_APP_UPDATED = 0x0004;
                    // Availability is queried again rather than assumed true after an update.
                    scanner.nanoAppAvailable = scanner.nanoAppManager.isAvailable() ;
                    AppLog.info("BleOffloadingScanner", "startBleScan", "NANO_APP_UPDATED available=" + scanner.nanoAppAvailable);
                }
                break;
        }
    }
}
