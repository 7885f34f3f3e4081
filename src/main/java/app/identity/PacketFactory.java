/*
 * Turns the local device's current data into a CommandKey for an outbound BLE command. buildPacket
 * reads the LocalDevice held by the RadioHolder host, picks the packet type from the command
 * number and the agree flag, and fills in address, identity, payload and security settings. It
 * returns the built packet's key, or null while the device is unavailable.
 */
package app.identity;

import api.base.ApiHost;
import bluetooth.CommandKey;
import bluetooth.PacketBuilder;
import bluetooth.PacketType;
import bluetooth.SourceHolder;
import app.component.ComponentHolder;
import app.config.AppConfig;
import app.state.ConnectionStateHolder;
import app.netutil.ServiceContainer;
import app.continuity.discovery.PhoneVisibilityRepository;
import crypto.CryptoConfigBuilder;
import app.mde.device.LocalDevice;
import radio.RadioHolder;
import app.device4.SemPlatform;

// Builds outbound BLE packets from the current local device facts.
public final class PacketFactory implements SourceHolder {
    public static final boolean SEM_NOT_AVAILABLE = !SemPlatform.available;

    public final ComponentHolder context;
    public final ApiHost host;
    public final PhoneVisibilityRepository codec;
    public final ConnectionStateHolder settings;
    public short sequence = 0;

    public PacketFactory(ComponentHolder context,
                         ApiHost onEventProcessor) {
        this.context = context;
        host = onEventProcessor;
        ServiceContainer container = (ServiceContainer) context;
        codec = container.getCallbackSender();
        settings = container.getClock();
    }

    public final CommandKey buildPacket(int platformNumber,
                                        int commandNumber,
                                        byte[] headerBytes,
                                        byte[] bodyBytes,
                                        boolean agree) {
        RadioHolder onEventProcessor =
                (RadioHolder) host;
        LocalDevice localDevice = onEventProcessor.localDevice;

        if (!localDevice.isAvailable()) {
            return null;
        }

        // The checks run in order. Command 0x06 always yields DATA with the default source, even
        // when agree is set, and otherwise agree yields DATA. Commands 0x47 to 0x4F yield
        // EXT_COMMAND carrying the sequence, so 0x48 without agree is EXT_COMMAND and 0x50 is
        // COMMAND.
        PacketBuilder dataBuilder;
        if (commandNumber == 0x06) {
            dataBuilder = new PacketBuilder(PacketType.DATA);
            dataBuilder.sourceAddress = AppConfig.DEFAULT_SOURCE;
        } else if (agree) {
            dataBuilder = new PacketBuilder(PacketType.DATA);
        } else if (commandNumber > 0x46 &&
                commandNumber < 0x50) {
            dataBuilder = new PacketBuilder(PacketType.EXT_COMMAND);
            dataBuilder.sequence = sequence;
        } else {
            dataBuilder = new PacketBuilder(PacketType.COMMAND);
        }

        // Command 0x04 takes the address with argument false and the device's computed payload.
        // Every other command uses argument true and the raw payload field, or an empty array when
        // that field is null.
        final boolean naw = (commandNumber == 0x04);

        CryptoConfigBuilder cryptoBuilder = new CryptoConfigBuilder();
        cryptoBuilder.commonEnabled = true;
        // ECDH is enabled only for agreement packets, while the common layer is always enabled.
        cryptoBuilder.ecdhEnabled = agree;
        dataBuilder.securityConfig = cryptoBuilder.build();
        dataBuilder.address = onEventProcessor.getAddress(!naw);
        dataBuilder.identity = onEventProcessor.getIdentity(false);
        dataBuilder.payload = naw ?
                localDevice.getPayload() :
                localDevice.payload != null ?
                        localDevice.payload :
                        new byte[0];
        // Only the low byte is kept, so 0x1FF becomes 0xFF.
        dataBuilder.platform = (byte) (platformNumber & 0xFF);
        dataBuilder.command = (byte) (commandNumber & 0xFF);
        dataBuilder.body = bodyBytes;
        dataBuilder.header = headerBytes;

        return dataBuilder.build().key;
    }
}
