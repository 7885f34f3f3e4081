/*
 * Receives results from a remote service over Binder for two callback interfaces, chosen by the
 * constructor that built the object: kind 0 handles the service-number result and kind 1 the sync
 * result. onTransact checks the interface token, answers the descriptor query, and turns
 * transaction 1 (success) or 2 (failure) into a call on SocialServiceRepository2. Kind 0 passes a
 * SourcePair of ScreenState and ServiceNumberInfo to onServiceNumberResult, and kind 1 passes a
 * BooleanHolder to onCertificateSharingSynced. The ServiceClient argument is used only for
 * logging, and SocialServiceProxy.registerSyncCallback hands an instance to the remote side.
 */
package social.binder;

import app.service.ServiceClient;

import app.social.SocialServiceRepository2;

import buddy.BuddyServiceClient;

import app.continuity.ScreenState;

import app.holders.BooleanHolder;
import app.holders.SourcePair;

import social.phone.ServiceNumberInfo;

import social.error.ErrorCodes;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public final class ResultCallbackStub extends Binder implements IInterface {
    /**
     * Always a SocialServiceRepository2 in both constructors; it is stored as Object and cast back
     * in onTransact.
     */
    public final Object callback;
    /**
     * 0 selects the bundle-result interface; onTransact treats any other value as the sync-result
     * interface.
     */
    public final int kind;
    public final ServiceClient logger;

    public ResultCallbackStub(SocialServiceClient logger, SocialServiceRepository2 callback) {
        this.kind = 0;
        this.logger = logger;
        this.callback = callback;
        // Registers this object under the descriptor that onTransact enforces and returns for kind
        // 0.
        this.attachInterface(this, "com.samsung.android.sdk.mobileservice.social.common.IBundleResultCallback");
    }

    public ResultCallbackStub(BuddyServiceClient logger, SocialServiceRepository2 callback) {
        this.kind = 1;
        this.logger = logger;
        this.callback = callback;
        // Same as the kind 0 constructor, but with the sync-result descriptor.
        this.attachInterface(this, "com.samsung.android.sdk.mobileservice.social.buddy.ISyncResultCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.kind) {
            case 0:
                // Only codes from 1 to 16777215 are checked against the interface token; the
                // descriptor query code lies outside that range and is answered without a check.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.samsung.android.sdk.mobileservice.social.common.IBundleResultCallback");
                }

                // This code is answered with the descriptor string alone, without reading any
                // data.
                if (code == 1598968902) {
                    reply.writeString("com.samsung.android.sdk.mobileservice.social.common.IBundleResultCallback");
                    return true;
                } else {
                    switch (code) {
                        case 1:
                            // A leading nonzero int marks that a Bundle follows; a zero marker
                            // leaves bundle null.
                            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                            this.logger.log("requestServiceNumber onSuccess ");
                            SocialServiceRepository2 repo0 = (SocialServiceRepository2) this.callback;
                            // Missing keys fall back to 0 and false; the list and the phone number
                            // stay null when absent.
                            int cnt = bundle.getInt("service_number_cnt", 0);
                            boolean hasMe = bundle.getBoolean("contains_my_number", false);
                            ArrayList<String> list = bundle.getStringArrayList("service_number_list");
                            String me = bundle.getString("my_phone_number");
                            // type carries the count, verified whether my own number is among them.
                            ServiceNumberInfo result = new ServiceNumberInfo();
                            result.type = cnt;
                            result.verified = hasMe;
                            result.items = list;
                            result.value = me;
                            repo0.onServiceNumberResult(new SourcePair(new ScreenState(1), result));
                            reply.writeNoException();
                            return true;
                        case 2:
                            // The failure code arrives as a long here but as an int in the sync
                            // callback, so each branch must read the parcel in the layout its own
                            // interface sends.
                            long remoteCode = data.readLong();
                            String remoteMessage = data.readString();
                            this.logger.log("requestServiceNumber onFailure : code=[" + remoteCode + "], message=[" + remoteMessage + "] ");
                            // The remote code is translated to an app result code, and the
                            // repository receives a SourcePair whose result is null.
                            int appCode = ErrorCodes.toResultCode(remoteCode);
                            String.valueOf(remoteCode);
                            ScreenState failState = new ScreenState(appCode, 0);
                            ((SocialServiceRepository2) this.callback).onServiceNumberResult(new SourcePair(failState, null));
                            reply.writeNoException();
                            return true;
                        default:
                            // Unrecognized transaction codes are left to Binder's default
                            // handling.
                            return super.onTransact(code, data, reply, flags);
                    }
                }
            // Every path of case 0 returns, so this branch is reached only when kind is not 0.
            default:
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.samsung.android.sdk.mobileservice.social.buddy.ISyncResultCallback");
                }

                if (code == 1598968902) {
                    reply.writeString("com.samsung.android.sdk.mobileservice.social.buddy.ISyncResultCallback");
                    return true;
                } else {
                    switch (code) {
                        case 1:
                            // Success carries no payload; the repository just receives true.
                            this.logger.log("requestSync onSuccess ");
                            ((SocialServiceRepository2) this.callback).onCertificateSharingSynced(new BooleanHolder(true));
                            reply.writeNoException();
                            return true;
                        case 2:
                            int remoteCode = data.readInt();
                            String remoteMessage = data.readString();
                            this.logger.log("requestSync onFailure : code=[" + remoteCode + "], message=[" + remoteMessage + "] ");
                            SocialServiceRepository2 repo1 = (SocialServiceRepository2) this.callback;
                            // The code is logged both raw and as a name from ErrorCodes, but the
                            // repository only learns that the sync failed.
                            String codeName = ErrorCodes.nameOf(remoteCode);
                            this.logger.log("requestSync onFailure (" + codeName + ", " + remoteCode + ", " + remoteMessage + ")");
                            Integer.toString(remoteCode);
                            repo1.onCertificateSharingSynced(new BooleanHolder(false));
                            reply.writeNoException();
                            return true;
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
                }
        }
    }
}
