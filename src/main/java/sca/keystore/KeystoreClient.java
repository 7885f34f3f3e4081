/*
 * Runs keystore operations for one owner type. invoke looks up the operation's handler through the
 * binding, calls it with the owner value and a request bundle, then validates and logs the result,
 * all under a shared lock. The provider read at construction supplies the bundle key names and the
 * validator, and buildRequestBundle fills the standard request fields that getCertificate sends.
 * Every failure leaves invoke as a ScaException, thrown without a throws clause.
 */
package sca.keystore;

import android.os.Bundle;

import app.connection.SamsungAccountRepository;
import app.connection.SwitchFunction;
import app.core.TaggedWrapper;
import app.device4.BluetoothApi;
import app.nsd.NsdServerRepository;
import app.social.CloudMdeSdkInterface;

import java.util.function.BiFunction;

/**
 * Base client that runs keystore operations through the SCA agent.
 */
public abstract class KeystoreClient
{
    public final OwnerType owner;
    public final KeystoreKeys keys;
    public final TaggedWrapper binding;
    public final BundleValidator validator;
    /** The validator under the name the account SDK's callers use. */
    public final BundleValidator resultChecker;

    public final String tag;
    public final Object lock;

    public KeystoreClient(OwnerType owner, TaggedWrapper binding, String tag, Object lock)
    {
        // checkSetUp runs before any field is read from the shared logger, whose state must hold a
        // KeystoreProvider.
        SamsungAccountRepository.checkSetUp();
        this.owner = owner;
        this.binding = binding;
        KeystoreProvider provider = (KeystoreProvider)ScaLog.logger.state;
        this.tag = tag;
        this.lock = lock;
        this.keys = provider.getKeys();
        this.validator = provider.getValidator();
        this.resultChecker = this.validator;
    }

    public final Bundle execute(ScaOperation method, Bundle args)
    {
        return invoke(method, args);
    }

    public final Bundle invoke(ScaOperation method, Bundle args)
    {
        try
        {
            // The lock passed in serializes calls, so clients sharing it never run two operations
            // at once.
            synchronized (this.lock)
            {
                // The binding maps the operation's value string to a BiFunction, which receives
                // the owner value as its key and the request bundle as its arguments.
                Bundle result = ((BiFunction<String, Bundle, Bundle>) ((SwitchFunction)binding.target).apply(method.value)).apply(owner.value, args);
                validator.validate(result);
                ScaLog.log(tag, "Method : " + method.value + ", Argument : " + owner.value + ", Result : " + validator.isSuccess(result));
                return result;
            }
        }
        catch (ScaException e)
        {
            // sneakyThrow rethrows the checked ScaException without a throws clause; because the
            // compiler then sees no ScaException, callers must catch Exception or Throwable to
            // handle it.
            throw sneakyThrow(e);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            // An IllegalArgumentException becomes a ScaException with code 90300001 and its
            // message appended; anything else, Errors included, gets code 0.
            throw sneakyThrow(new ScaException("Service Unavailable. Agent not installed." + e.getMessage(), 90300001));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw sneakyThrow(new ScaException("Unknown exception." + e.getMessage(), 0));
        }
    }

    public final String getCertificate()
    {
        ScaLog.log(tag, "getCertificate");
        Bundle req = buildRequestBundle();
        Bundle res = invoke(ScaOperation.GET_CERTIFICATE, req);
        // A result that is not a success returns null instead of a certificate string.
        if (this.validator.isSuccess(res)) {
            return res.getString(this.keys.getResultKey());
        }
        else {
            return null;
        }
    }

    public final Bundle buildRequestBundle()
    {
        Bundle req = new Bundle();
        req.putString(this.keys.getPackageNameKey(), (String)ScaLog.logger.listener); // package name
        req.putString(this.keys.getVersionKey(), "KC01"); // version
        req.putString(this.keys.getDeviceIdKey(), ((CloudMdeSdkInterface)((TaggedWrapper)ScaLog.logger.lock).target).store.getBluetoothAddress()); // device id
        req.putByteArray(keys.getCertificateKey(), BluetoothApi.getLocalIrk(((NsdServerRepository)((CloudMdeSdkInterface)((TaggedWrapper)ScaLog.logger.lock).target).store.adapterHolder).getBluetoothAdapter())); // certificate
        return req;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
