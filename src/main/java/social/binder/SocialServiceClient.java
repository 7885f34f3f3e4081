/*
 * Thin ServiceClient for the social service that exposes one call, which fetches an agreement
 * Intent from the current session through SocialServiceProxy.
 */
package social.binder;

import app.service.ServiceClient;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import social.connection.ServiceConnector;
import social.session.SocialServiceSession;

import social.error.ServiceException;

import social.util.ErrorReporter;

public final class SocialServiceClient extends ServiceClient {
    public SocialServiceClient(ServiceConnector connector, String name) {
        super(connector, name);
    }

    @Override
    public String[] getServiceNames() {
        return new String[]{"SocialService"};
    }

    public Intent getAgreementIntent(Bundle callback) {
        // Writes into the caller's Bundle, so the same object carries what=AgreementProcedure
        // after the call.
        callback.putString("what", "AgreementProcedure");
        Intent result = null;

        try {
            SocialServiceSession session = (SocialServiceSession) this.session;
            SocialServiceProxy proxy = (SocialServiceProxy) session.getProxy();
            result = proxy.getIntent(callback);
        } catch (RemoteException | NullPointerException | ServiceException e) {
            ErrorReporter.report(e);
        }

        return result;
    }
}
