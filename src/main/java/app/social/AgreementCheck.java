/*
 * Asks the social service, over its session, whether an agreement procedure is needed for
 * serviceType, and answers true whenever the reply is missing or the call fails. z compares an
 * Integer count against serviceType.
 */
package app.social;

import android.os.Bundle;
import android.os.RemoteException;

import app.service.ServiceClient;
import social.binder.SocialServiceClient;
import social.binder.SocialServiceProxy;
import social.error.ServiceException;
import social.session.SocialServiceSession;
import social.util.ErrorReporter;

// serviceType doubles as the retry limit checked in z
public final class AgreementCheck implements Y1.f_2, Y1.c_2 {

    public final int serviceType;

    public AgreementCheck(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public boolean z(Object o, Object o1) {
        // o must be an Integer and o1 is ignored; for serviceType 3, counts 0, 1 and 2 pass and 3
        // stops.
        return ((Integer) o).intValue() < this.serviceType;
    }

    @Override
    public Object apply(Object o) {
        ServiceClient result = (SocialServiceClient) o;
        result.log("isAgreementProcedureNeeded ");
        Bundle input = new Bundle();
        input.putInt("serviceType", this.serviceType);
        Bundle out1;
        try {
            input.putString("what", "AgreementProcedure");
            // A RemoteException, NullPointerException or ServiceException anywhere along the
            // session chain is reported and treated as no reply.
            out1 = ((SocialServiceProxy) ((SocialServiceSession) result.session).getService()).requestBundle(input);
        } catch (RemoteException | NullPointerException | ServiceException e) {
            ErrorReporter.report(e);
            out1 = null;
        }
        // Starts at true, so both a failed call and a reply without isNeeded yield true.
        boolean isNeeded = true;
        if (out1 != null) {
            isNeeded = out1.getBoolean("isNeeded", true);
        }
        result.log("isAgreementProcedureNeeded " + isNeeded);
        return isNeeded;
    }
}
