package bluetooth;

import app.config.AppConfig;
import app.config.Timing;
import crypto.CryptoConfigBuilder;

import java.io.ByteArrayOutputStream;

/**
 * Builds one advertisement of a packet type. The advertising data starts with the type's
 * packet-info byte and the service id (19 for responses, 1 otherwise), followed by the fixed
 * fields; the scan response carries the variable fields as LTV entries ([1 + length][tag][value]).
 */
public final class PacketBuilder {
    public final PacketType type;
    public byte flags;
    public byte capabilities;
    public byte capabilityFlags;
    public byte statusByte;
    public short statusBits;
    public byte deviceType;
    public byte deviceSubType;
    public short checksum;
    public short timestamp;
    public int pageCount;
    public short sequence;
    public byte platform;
    public byte command;
    public byte[] deviceId;
    public byte[] hashedId;
    public byte[] address;
    public byte[] sourceAddress;
    public byte[] identity;
    public byte[] identityData;
    public byte[] responseCode;
    public byte[] pageData;
    public byte[] metadata;
    public byte[] payload;
    public byte[] extraData;
    public byte[] header;
    public byte[] body;
    public CryptoConfigBuilder.Config securityConfig;

    public PacketBuilder(PacketType type) {
        this.type = type;
    }

    private static void fixed(ByteArrayOutputStream out, byte[] value, int length) {
        for (int i = 0; i < length; i++) {
            out.write(value != null && i < value.length ? value[i] : 0);
        }
    }

    private static void ltv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (value != null && value.length > 0) {
            out.write(value.length + 1);
            out.write(tag);
            out.write(value, 0, value.length);
        }
    }

    public AdvertisePacket build() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream(31);
        adv.write(this.type.infoBits | this.flags);
        adv.write(this.type.flags == 2 || this.type == PacketType.IDENTITY ? 19 : 1);
        adv.write(this.statusBits >> 8);
        adv.write(this.statusBits);
        fixed(adv, this.deviceId, 6);
        adv.write(this.statusByte);
        adv.write(this.capabilities);
        adv.write(this.capabilityFlags);
        adv.write(this.deviceType);
        adv.write(this.deviceSubType);
        adv.write(this.checksum >> 8);
        adv.write(this.checksum);
        adv.write(this.type == PacketType.DATA || this.type == PacketType.COMMAND || this.type == PacketType.EXT_COMMAND ? this.sequence : this.timestamp);
        adv.write(this.pageCount);
        adv.write(this.platform);
        adv.write(this.command);
        ByteArrayOutputStream scan = new ByteArrayOutputStream(64);
        ltv(scan, 1, this.hashedId);
        ltv(scan, 2, this.address);
        ltv(scan, 3, this.sourceAddress);
        ltv(scan, 4, this.identity);
        ltv(scan, 5, this.identityData);
        ltv(scan, 6, this.responseCode);
        ltv(scan, 7, this.pageData);
        ltv(scan, 8, this.metadata);
        ltv(scan, 9, this.payload);
        ltv(scan, 10, this.extraData);
        ltv(scan, 11, this.header);
        ltv(scan, 12, this.body);
        if (this.securityConfig != null) {
            ltv(scan, 13, new byte[]{(byte) ((this.securityConfig.commonEnabled ? 1 : 0) | (this.securityConfig.ecdhEnabled ? 2 : 0))});
        }
        byte[] second = scan.size() == 0 ? null : scan.toByteArray();
        return new AdvertisePacket(new CommandKey((DiscoverySessionManager) this.type, adv.toByteArray(), second, AppConfig.DEFAULT), Timing.FAST_INTERVAL);
    }
}
