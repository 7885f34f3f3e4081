/*
 * Checked error that logs its code and message once, when it is constructed; the code itself is
 * not kept.
 */
package sca.keystore;

import android.util.Log;

public final class ScaException extends Exception
{
    public ScaException(String msg, int errorCode)
    {
        super(msg);
        String errMsg = "[rcode]: " + errorCode + ", [rmsg]: " + msg;
        Log.e("[SCA][M][1.0.0000]", "[ScaMdeException]" + errMsg);
    }
}
