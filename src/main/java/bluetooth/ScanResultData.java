/*
 * Snapshot of an Android ScanResult. fromScanResult copies the address, the legacy and connectable
 * flags, the RSSI, the raw record bytes and the manufacturer data under id 0x75, and converts the
 * timestamp to milliseconds.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public final class ScanResultData
{
	/**
	 * Shared sentinel returned when a result has no record or no device; callers can test for it
	 * by reference. Its timestamp stays 0.
	 */
	public static final ScanResultData EMPTY=new ScanResultData("", false, false, 0, new byte[0], null);

	public final String address;
	public final boolean connectable;
	public final boolean legacy;
	public final int rssi;
	public final byte[] scanRecord;
	public final byte[] manufacturerData;
	/** When the result was received, in elapsed-realtime milliseconds (0 for EMPTY). */
	public long timestamp;

	/**
	 * The parameter order is legacy then connectable, the reverse of the field order.
	 */
	public ScanResultData(final String address, final boolean legacy, final boolean connectable, final int rssi, final byte[] scanRecord, final byte[] manufacturerData)
	{
		this.address=address;
		this.legacy=legacy;
		this.connectable=connectable;
		this.rssi=rssi;
		this.scanRecord=scanRecord;
		this.manufacturerData=manufacturerData;
	}

	/**
	 * 从扫描结果提取数据
	 *
	 * @param result 扫描结果
	 * @return 扫描数据, 缺少记录或设备时返回EMPTY
	 */
	public static ScanResultData fromScanResult(final ScanResult result)
	{
		final ScanRecord record=result.getScanRecord();
		final BluetoothDevice device;
		if(record==null||(device=result.getDevice())==null)
		{
			return EMPTY;
		}
		final ScanResultData data=new ScanResultData(device.getAddress(), result.isLegacy(), result.isConnectable(), result.getRssi(), record.getBytes(), record.getManufacturerSpecificData(0x75));
		// Nanoseconds become milliseconds by integer division, e.g. 5,250,000,000 ns becomes 5250.
		data.timestamp=result.getTimestampNanos()/1000000L;
		return data;
	}
}
