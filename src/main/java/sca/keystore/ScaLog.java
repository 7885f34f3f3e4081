/*
 * Holds the shared repository object that other classes read their context, provider and package
 * name from, and writes info logs, skipping null messages.
 */
package sca.keystore;

import android.util.Log;

import app.connection.SamsungAccountRepository;

public abstract class ScaLog
{
    public static final SamsungAccountRepository logger = new SamsungAccountRepository();

    public static void log(String tag, String msg)
    {
        if (msg != null) {
            Log.i("[SCA][M][1.0.0000]", "[" + tag + "]" + msg);
        }
    }
}
