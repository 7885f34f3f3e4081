/*
 * Checks one device per call against a stored key and returns whether IrkResolver recognises it.
 * Each checked device also adds a short masked entry to a shared StringBuilder, which keeps
 * growing across calls, so one formatter collects a log for a whole pass.
 */
package app.device2;

import java.util.function.BiFunction;

import app.device4.PrivacyMask;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceId;

import app.util.StringUtil;

public final class BtLogFormatter implements BiFunction {
    public final IrkResolver resolver;
    public final DeviceId keys;
    public final StringBuilder sink;

    public BtLogFormatter(IrkResolver irkRepository, DeviceId cryptoKeys, StringBuilder output) {
        this.resolver = irkRepository;
        this.keys = cryptoKeys;
        this.sink = output;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object device, Object index) {
        DeviceDetail detail = (DeviceDetail) device;
        Integer position = (Integer) index;
        // A device whose external field differs from the key's binary field gets FALSE and leaves
        // no trace in the sink.
        if (detail.external != this.keys.binary) {
            return Boolean.FALSE;
        }
        // The position modulo 4 picks the separator: positions 0, 4 and 8 end a line, so the sink
        // holds position 0 alone, then 1 to 4, then 5 to 8.
        this.sink.append("BT=").append(PrivacyMask.maskAdId(detail.macAddress)).append(", ").append(StringUtil.toHexUpTo(detail.addressBytes, 3)).append(position.intValue() % 4 == 0 ? "\n" : "  ");
        byte[] privateIdentity = this.keys.bytes;
        byte[] publicAddress = detail.addressBytes;
        // The parsed MAC bytes are stored back on the DeviceDetail, so later passes over the same
        // device skip the parsing.
        if (detail.extraBytes == null) {
            detail.extraBytes = StringUtil.parseColonHex(detail.macAddress);
        }
        // The key bytes go first, the device's address bytes second and the parsed MAC third.
        return this.resolver.isResolvedIdentity(privateIdentity, publicAddress, detail.extraBytes);
    }
}
