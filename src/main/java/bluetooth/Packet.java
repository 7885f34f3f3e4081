/*
 * Mutable holder for one received advertisement. The constructor fixes the hex source address,
 * platform, label, kind, payload and length, and derives a hash; parsers and the scanner fill the
 * remaining fields afterwards. ActionCommandCommunicator uses the hash to detect repeats. toString
 * masks the address, label and payload hex for logging.
 */
package bluetooth;

import java.util.Objects;

import app.mde.device.DecodedText;
import app.device4.PrivacyMask;
import app.util.StringUtil;

/**
 * 接收到的广播包
 */
public final class Packet
{
	public final String sourceAddress;
	public final DiscoverySessionManager platform;
	public final int length;
	public final byte[] payload;
	public final byte kind;
	public final String label;
	/**
	 * Depends only on label and payload, so equal advertisements from different addresses share a
	 * hash.
	 */
	public final int hash;

	public int offset;
	public int size;

	public byte status;

	public short window;
	public byte channel;
	public byte mode;
	public byte reserved;
	public byte[] digest;

	public int counter;
	public byte[] signature;
	public byte[] nonce;
	public byte[] footer;
	public byte[] extra;
	public byte version;
	public byte[] salt;
	public short checksum;
	public byte[] tail;
	public int timeout;
	public DecodedText priority = DecodedText.EMPTY;
	public boolean active;
	public byte[] validated;
	public int retries;
	public byte typeCode;

	// Filled by the advertisement parser (CryptoUtils.parse*) and the LTV elements of extended
	// responses.
	public short controlFlags;
	public short extFlags;
	public int controlValue;
	public byte deviceType;
	public byte subType;
	public byte optionalByte;
	public byte commandId;
	public short info;
	public byte[] accountId;
	public byte[] responseData;
	public byte[] hashData;
	public byte[] extraData;
	public byte[] optionalData;
	public byte[] commandData;
	public byte[] commandExtra;
	public int psm;
	public int maxAdvLength;
	public int deviceSubType;
	public long timestamp;
	/** The advertised capability byte (DeviceCapability bits). */
	public int capabilities;
	// Set by the scanner and the discovery repository when the packet is merged.
	public byte[] scanData;
	public int keyIndex;
	public int groupId;
	public boolean hasLabel;

	public Packet(final DiscoverySessionManager platform, final byte[] address, final String label, final byte kind,                   final byte[] payload, final int length)
	{
		this.platform = platform;
		this.sourceAddress = StringUtil.toHex(address);
		this.label = label;// 广播标签
		this.hasLabel = label != null;
		this.kind = kind;
		this.length = length;
		this.payload = payload;
		// Objects.hash of a null label is 31, so a null label with an empty payload (array hash 1)
		// gives 31*31 + 1 = 962.
		this.hash = Objects.hash(label)*31 + java.util.Arrays.hashCode(payload);
	}

	/**
	 * 保存校验通过的数据, 否则置为null
	 *
	 * @param payload 数据
	 */
	public void setFlags(final byte[] payload)
	{
		// When the check passes, validated holds the caller's array itself, not a copy.
		this.validated = !StringUtil.hasNonZeroBytes(payload, 6) ?null :payload;
	}

	@Override
	public String toString()
	{
		return "{"+ PrivacyMask.maskDeviceId(this.sourceAddress)+", "+this.platform+", "+PrivacyMask.maskAdId(this.label)+"("+this.length+"), "+PrivacyMask.maskText(StringUtil.toHex(this.payload))+"}";
	}
}
