package bluetooth;

import app.config.AppConfig;
import app.config.Timing;
import advprotocol.PacketCodec;
import app.tlv.AuthAttribute;
import app.tlv.TlvEncoder;
import crypto.CryptoConfigBuilder;

import java.util.Arrays;

/**
 * Builds one advertisement of a packet type: the packet-info byte and the service id (19 for
 * identity and responses, 1 otherwise), then the type's fields where the parser reads them.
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

    private static byte[] orEmpty(byte[] value) {
        return value == null ? new byte[0] : value;
    }

    /** Writes value as an LTV element at offset when it is not empty; returns the offset after it. */
    private static int element(byte[] buffer, int offset, AuthAttribute attribute, byte[] value) {
        return value == null || value.length == 0 ? offset : attribute.writeBytes(offset, buffer, value);
    }

    private byte securityBits() {
        CryptoConfigBuilder.Config config = this.securityConfig;
        return (byte) (config == null ? 0 : (config.commonEnabled ? 1 : 0) | (config.ecdhEnabled ? 2 : 0));
    }

    /**
     * The advertising data (and scan response) in the layout CryptoUtils.parseAdvertisement reads
     * for this type (app.tlv.TlvEncoder's fields): identity = the simple identity layout, request =
     * the full request, response = the legacy response (service 19), command = the full command, V (DATA) = the simple
     * command, extended types = the extended layout with the body coded by PacketCodec when the
     * flags ask for it.
     */
    public AdvertisePacket build() {
        byte[] adv;
        byte[] scan = null;
        byte[] id = orEmpty(this.deviceId);
        if (this.type == PacketType.IDENTITY) {
            adv = new byte[TlvEncoder.SIMPLE_IDENTITY_DATA.size];
            // the parser takes the low four device-id bytes from 3..6
            System.arraycopy(id, Math.max(id.length - 4, 0), adv, 3, Math.min(id.length, 4));
            TlvEncoder.SIMPLE_IDENTITY_FLAGS.putBytes(adv, new byte[]{this.flags, this.statusByte});
            TlvEncoder.SIMPLE_FLAGS.putBytes(adv, orEmpty(this.extraData));
            TlvEncoder.SIMPLE_ACCOUNT_ID.putBytes(adv, orEmpty(this.metadata));
            TlvEncoder.SIMPLE_IDENTITY_DATA.putBytes(adv, orEmpty(this.identityData));
        } else if (this.type == PacketType.REQUEST) {
            // the full request: 0x40 marks it as this service's, 0x200 and 0x800 the optional fields
            adv = new byte[TlvEncoder.EXTRA_DATA.size];
            TlvEncoder.CONTROL_FLAGS.putShort(adv, (short) (this.statusBits | 0x40 | 0x200 | 0x800));
            TlvEncoder.DEVICE_ID.putBytes(adv, id);
            TlvEncoder.STATUS.putInt(adv, this.capabilities);
            TlvEncoder.OPTIONAL_DATA.putShort(adv, this.checksum);
            TlvEncoder.OPTIONAL_BYTE.putInt(adv, this.capabilityFlags);
            // the last four bytes of the account hash (14..17), as the account scan filters match them
            byte[] hash = orEmpty(this.hashedId);
            System.arraycopy(hash, Math.max(hash.length - 4, 0), adv, TlvEncoder.ADV_ACCOUNT_ID_UPPER.offset, Math.min(hash.length, 4));
            TlvEncoder.EXTRA_DATA.putBytes(adv, orEmpty(this.extraData));
        } else if (this.type == PacketType.RESPONSE) {
            // the legacy response (LEGACY_RESPONSE_0x13): the control flags' high byte is the response
            // info, valid (0x100) and not the paged form (0x1000); the name follows in the scan response
            adv = new byte[TlvEncoder.DEVICE_TYPE.size];
            TlvEncoder.CONTROL_FLAGS.putShort(adv, (short) (this.statusBits & ~0x1000 | 0x100));
            TlvEncoder.DEVICE_ID.putBytes(adv, id);
            TlvEncoder.STATUS.putInt(adv, this.flags);
            TlvEncoder.EXTRA_STATUS.putInt(adv, this.capabilities);
            TlvEncoder.HASH_DATA.putBytes(adv, orEmpty(this.pageData));
            TlvEncoder.INFO.putShort(adv, this.checksum);
            TlvEncoder.DEVICE_TYPE.putInt(adv, this.deviceType);
            scan = this.responseCode;
        } else if (this.type == PacketType.EXT_RESPONSE) {
            byte[] body = new byte[255];
            TlvEncoder.EXT_FLAGS.putShort(body, (short) (this.flags & 0xFF));
            TlvEncoder.EXT_DEVICE_ID.putBytes(body, id);
            TlvEncoder.EXT_STATUS.putInt(body, this.statusByte);
            TlvEncoder.EXT_CONTROL_FLAGS.putShort(body, this.statusBits);
            TlvEncoder.EXT_DEVICE_TYPE.putInt(body, this.deviceType);
            TlvEncoder.EXT_SUB_TYPE.putInt(body, this.deviceSubType);
            TlvEncoder.EXT_RESPONSE_BYTE.putInt(body, this.capabilities);
            TlvEncoder.EXT_HASH_DATA.putBytes(body, orEmpty(this.pageData));
            int end = TlvEncoder.EXT_ELEMENTS.offset;
            end = element(body, end, AuthAttribute.ADV_ACCOUNT_ID, this.metadata);
            end = element(body, end, AuthAttribute.ADV_EXTENDED_RPA, this.address);
            end = element(body, end, AuthAttribute.ADV_DEVICE_NAME, this.responseCode);
            end = element(body, end, AuthAttribute.ADV_IDENTITY_RESPONSE, this.identityData);
            adv = Arrays.copyOf(body, end);
        } else if (this.type == PacketType.COMMAND) {
            adv = new byte[TlvEncoder.COMMAND_EXTRA.size];
            // 0x40 marks the full advert as this service's
            TlvEncoder.CONTROL_FLAGS.putShort(adv, (short) (this.statusBits | 0x40));
            TlvEncoder.DEVICE_ID.putBytes(adv, orEmpty(this.address));
            TlvEncoder.STATUS.putInt(adv, securityBits());
            // CommandDispatcher reads the mode as the command type and the command id as the id
            TlvEncoder.MODE.putInt(adv, this.command);
            TlvEncoder.COMMAND_ID.putInt(adv, this.platform);
            TlvEncoder.COMMAND_DATA.putBytes(adv, orEmpty(this.header));
            TlvEncoder.COMMAND_EXTRA.putBytes(adv, orEmpty(this.body));
        } else if (this.type == PacketType.V) {
            // the simple command: id and type at 9 and 10, then data and target by type range
            // (types 60 to 69 carry no target: they are for any device)
            int type = this.command & 0xFF;
            TlvEncoder data = type < 40 ? TlvEncoder.SIMPLE_COMMAND_DATA_SHORT : type < 60 ? TlvEncoder.SIMPLE_COMMAND_DATA_ALT : TlvEncoder.SIMPLE_COMMAND_DATA;
            TlvEncoder target = type < 40 ? TlvEncoder.SIMPLE_COMMAND_EXTRA : type < 60 ? TlvEncoder.SIMPLE_COMMAND_EXTRA_ALT : null;
            adv = new byte[target != null ? target.size : data.size];
            byte[] source = orEmpty(this.sourceAddress != null ? this.sourceAddress : this.address);
            System.arraycopy(source, Math.max(source.length - 4, 0), adv, 3, Math.min(source.length, 4));
            TlvEncoder.SIMPLE_CONTROL_FLAGS.putShort(adv, this.statusBits);
            TlvEncoder.SIMPLE_MODE.putInt(adv, this.platform);
            TlvEncoder.SIMPLE_COMMAND_ID.putInt(adv, this.command);
            data.putBytes(adv, orEmpty(this.header));
            if (target != null) {
                target.putBytes(adv, orEmpty(this.body));
            }
        } else {
            // EXT_COMMAND: the command type at 11 (71..79 for the extended parser), the
            // header as one parameter: its first byte the parameter type, the rest its value
            byte[] param = orEmpty(this.header);
            adv = new byte[TlvEncoder.EXT_PARAM_VALUE.offset + Math.max(param.length - 1, 0)];
            TlvEncoder.EXT_FLAGS.putShort(adv, this.sequence);
            TlvEncoder.EXT_DEVICE_ID.putBytes(adv, orEmpty(this.sourceAddress != null ? this.sourceAddress : this.address));
            TlvEncoder.EXT_STATUS.putInt(adv, securityBits());
            TlvEncoder.EXT_COMMAND_ID.putInt(adv, this.command);
            TlvEncoder.EXT_MODE.putInt(adv, this.platform);
            TlvEncoder.EXT_COMMAND_EXTRA.putBytes(adv, orEmpty(this.body));
            if (param.length > 0) {
                TlvEncoder.EXT_PARAM_TYPE.putInt(adv, param[0]);
                TlvEncoder.EXT_PARAM_LENGTH.putInt(adv, param.length - 1);
                System.arraycopy(param, 1, adv, TlvEncoder.EXT_PARAM_VALUE.offset, param.length - 1);
            }
        }
        TlvEncoder.ADV_PACKET_INFO.putInt(adv, this.type.infoBits);
        TlvEncoder.ADV_SERVICE_ID.putInt(adv, this.type == PacketType.IDENTITY || this.type == PacketType.RESPONSE
                || this.type == PacketType.EXT_RESPONSE ? 19 : 1);
        if ((this.type.flags & 4) != 0) {
            // the body from the device id on is coded when the flags carry PacketCodec.SCRAMBLED
            adv = PacketCodec.decode(TlvEncoder.EXT_DEVICE_ID.offset, TlvEncoder.EXT_FLAGS.readShort(adv), adv);
        }
        return new AdvertisePacket(new CommandKey((DiscoverySessionManager) this.type, adv, scan, AppConfig.DEFAULT), Timing.FAST_INTERVAL);
    }
}
