/*
 * Adapts a content provider call to BiFunction: apply calls ContentResolver.call on the fixed URI
 * and method, using the shared logger's context and passing the key as the string argument and the
 * bundle as extras.
 */
package sca.keystore;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.function.BiFunction;

public final class ProviderCall implements BiFunction<String, Bundle, Bundle>
{
    public final Uri uri;
    public final String method;

    public ProviderCall(Uri uri, String method)
    {
        this.uri = uri;
        this.method = method;
    }

    @Override
    public Bundle apply(String key, Bundle args)
    {
        return ((Context)ScaLog.logger.target).getContentResolver().call(uri, method, key, args);
    }
}
