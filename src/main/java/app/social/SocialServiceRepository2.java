/*
 * Bridges two result callbacks into the single result object, passing successful values to c and
 * failures to onError.
 */
package app.social;

import app.holders.BooleanHolder;
import app.holders.SourcePair;
import app.status.ServiceNumberResult;
import app.util.AppLog;
import social.phone.ServiceNumberInfo;

public final class SocialServiceRepository2 {
    public final i2.a_2 result;

    public SocialServiceRepository2(i2.a_2 result) {
        super();
        this.result = result;
    }

    public void onCertificateSharingSynced(BooleanHolder code) {
        boolean value = code.value;
        // The boolean is logged and passed on unchanged, boxed as a Boolean.
        AppLog.info("SocialServiceRepository", "isCertificateSharingSynced", "result=" + value);
        this.result.c(Boolean.valueOf(value));
    }

    public void onServiceNumberResult(SourcePair code) {
        ServiceNumberInfo resultCallback;
        int v4 = code.first.screenState;
        i2.a_2 result = this.result;
        // Only screenState 1 counts as success, and 0, for example, fails with
        // "requestServiceNumber result=0". second is cast to ServiceNumberInfo only on success.
        if (v4 != 1) {
            result.onError(new IllegalStateException("requestServiceNumber result=" + v4));
        }
        else {
            resultCallback = (ServiceNumberInfo) code.second;
            result.c(new ServiceNumberResult(v4, resultCallback.type, resultCallback.verified,
                    resultCallback.items, resultCallback.value));
        }
    }
}
