package app.auth2;

import javax.crypto.SecretKey;

import app.device.proto.KeyExchange;
import app.device.proto.KeyExchangeBuilder;
import app.device.proto.SecureCommand;
import app.device.proto.SecureCommandBuilder;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.SecurityContext;

/**
 * Stores the symmetric key in the {@link SecurityContext} and wraps the
 * session public key into proto builders, depending on {@code kind}:
 *
 * <ul>
 *   <li><b>kind=1</b>: sets the public key on a {@link KeyExchange}
 *       builder, returned in {@link DeviceInfoHolder#protoInfo}.</li>
 *   <li><b>other kinds</b>: sets the given certification bytes and the
 *       public key on a {@link SecureCommand} builder, returned in
 *       {@link DeviceInfoHolder#deviceSettings}.</li>
 * </ul>
 */
public final class AuthProtoMapper implements ObjectConsumer, Function2
{

    /**
     * Kind 1 expects a Boolean, which is unused, and fills protoInfo. Every other kind expects
     * certification bytes and fills deviceSettings.
     */
    public final int             kind;
    public final SecurityContext keys;

    public AuthProtoMapper(SecurityContext keys, int kind)
    {

        this.kind = kind;
        this.keys = keys;
    }

    @Override
    public void accept(Object proto)
    {
        // The input must be a SecretKey; it replaces any symmetric key already in the context.
        keys.symmetricKey = (SecretKey) proto;
    }

    @Override
    public Object apply(Object data)
    {

        switch (kind)
        {
            case 1:
                return wrapPublicKey((Boolean) data);

            default:
                return wrapCertifiedPublicKey((byte[]) data);
        }
    }

    // ── Public-key variant ───────────────────────────────────────────

    private DeviceInfoHolder wrapPublicKey(Boolean flag)
    {
        final KeyExchangeBuilder keyHolder = KeyExchange.newBuilder();

        final byte[] pubKey = keys.getPublicKey();
        // c() is called on the builder before each write to its K message; the certified variant
        // repeats it before the second setter.
        keyHolder.c();
        // The whole public key, from offset 0 to its length, is passed.
        KeyExchange.setPublicKey((KeyExchange) keyHolder.K,
                                        com.google.protobuf.l_2.k(pubKey, 0, pubKey.length));

        final DeviceInfoHolder out = new DeviceInfoHolder();
        // Only protoInfo is set; deviceSettings is left unset.
        out.protoInfo = keyHolder;

        return out;
    }

    // ── Certified variant ────────────────────────────────────────────

    private DeviceInfoHolder wrapCertifiedPublicKey(byte[] certification)
    {
        final SecureCommandBuilder settings = SecureCommand.newBuilder();

        settings.c();
        // The certification is set before the public key. A null array would fail at its length.
        SecureCommand.setDeviceCertification((SecureCommand) settings.K,
                                                    com.google.protobuf.l_2.k(certification, 0, certification.length));

        final byte[] pubKey = keys.getPublicKey();
        settings.c();
        SecureCommand.setPublicKey((SecureCommand) settings.K,
                                          com.google.protobuf.l_2.k(pubKey, 0, pubKey.length));

        final DeviceInfoHolder out = new DeviceInfoHolder();
        // Only deviceSettings is set; protoInfo is left unset.
        out.deviceSettings = settings;

        return out;
    }
}
