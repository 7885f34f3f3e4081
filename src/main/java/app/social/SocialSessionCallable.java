/*
 * Runs one of two blocking jobs for SocialServiceRepository, picked by type. Type 0 tears down any
 * current session and connects a session shared through the backoff policy's factory. Any other
 * value asks the social service provider for the device's own phone number info. That lookup
 * answers with a PhoneNumberResult whose code is 0 on success, 101 when the provider reports
 * failure, 103 when the service version is too low and 105 when the provider call returns nothing.
 */
package app.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.concurrent.Callable;

import app.connection.CallbackDispatcher;
import app.continuity.DefaultCallbacks;
import app.core.SessionConfig;
import app.packages.PackageUtil;
import app.util.AppLog;
import broadcast.BroadcastManagerImpl;
import social.phone.PhoneNumberInfo;
import social.phone.PhoneNumberResult;
import social.phone.PhoneNumberType;
import social.session.SocialServiceSession;
import social.util.ErrorReporter;

public final class SocialSessionCallable implements Callable {
    public final SocialServiceRepository repository;
    public final int type;

    public SocialSessionCallable(SocialServiceRepository repository, int type) {
        this.type = type;
        this.repository = repository;
    }

    @Override
    public final Object call() {
        int type = this.type;
        SocialServiceRepository repo = this.repository;
        switch (type) {
            case 0: {
                // connecting is set before the old session is torn down, so it reads true for the
                // whole rebuild.
                repo.connecting.set(true);
                repo.disconnect();
                AppLog.info("SocialServiceRepository", "createSession", "in");
                BroadcastManagerImpl factory = repo.backoffPolicy;
                Context context = repo.context;
                SocialServiceSession session;
                // The session is built once and kept in factory.data under factory.lock. Later
                // calls reuse it and only call connect again.
                synchronized (factory.lock) {
                    session = (SocialServiceSession) factory.data;
                    if (session == null) {
                        SessionConfig config = (SessionConfig) factory.config;
                        // The builder takes the context and the factory's SessionConfig, and
                        // SocialService is added to its name set before build.
                        BroadcastManagerImpl builder = new BroadcastManagerImpl(context, config);
                        ((HashSet) builder.data).add("SocialService");
                        ErrorReporter.log("SeMobileServiceSessionFactory", "set YOUR_APP_ID in factory");
                        builder.config = "YOUR_APP_ID";
                        session = builder.build();
                        factory.data = session;
                    }
                }
                session.connect();
                // Both callbacks are replaced with fresh CallbackDispatcher 12 instances after
                // connect on every call, a reused session included.
                session.disconnectCallback = new CallbackDispatcher(12, session);
                session.stateCallback = new CallbackDispatcher(12, session);
                AppLog.info("SocialServiceRepository", "createSession", "SeMobileServiceSession@" + session.hashCode());
                return session;
            }
            default: {
                // callbacks is created on the first phone lookup and kept for later calls.
                if (repo.callbacks == null) {
                    repo.callbacks = new DefaultCallbacks(14, false);
                }
                Context context = repo.context;
                DefaultCallbacks.logOpenSession("getMyPhoneNumberInfo");
                int serviceVersion = PackageUtil.getServiceVersion(context);
                PhoneNumberInfo result3 = null;
                int v5;
                // Versions below 1354000000 skip the provider entirely and give 103.
                if (serviceVersion >= 1354000000) {
                    Uri uri = new Uri.Builder().scheme("content")
                            .encodedAuthority("com.samsung.android.mobileservice.social.common.provider.OpenSessionProvider")
                            .build();
                    Bundle bundle;
                    try {
                        // Any exception from the provider call is reported and treated like a null
                        // reply, which gives 105.
                        bundle = context.getContentResolver().call(uri, "getMyPhoneNumberInfo", null, null);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        bundle = null;
                    }
                    if (bundle != null) {
                        // Success needs value 1, either as an int or as a numeric string, while an
                        // int 0 or a missing key gives 101. A non-numeric string makes parseInt
                        // throw out of call, because this line sits outside the try.
                        if (bundle.getInt("value", 0) != 1 && Integer.parseInt(bundle.getString("value", "0")) != 1) {
                            v5 = 101;
                        } else {
                            v5 = 0;
                        }
                        if (v5 == 0) {
                            String hash = bundle.getString("hash");
                            bundle.getString("phone_number");
                            String typeName = bundle.getString("type");
                            int typeIndex;
                            // Unrecognised type names map to UNKNOWN. A missing type key leaves
                            // typeName null, and the string switch then throws
                            // NullPointerException.
                            switch (typeName) {
                                case "service_number":
                                    typeIndex = 0;
                                    break;
                                case "ims":
                                    typeIndex = 1;
                                    break;
                                case "sim":
                                    typeIndex = 2;
                                    break;
                                default:
                                    typeIndex = -1;
                                    break;
                            }
                            PhoneNumberType numberType;
                            switch (typeIndex) {
                                case 0:
                                    numberType = PhoneNumberType.SERVICE_NUMBER;
                                    break;
                                case 1:
                                    numberType = PhoneNumberType.IMS;
                                    break;
                                case 2:
                                    numberType = PhoneNumberType.SIM;
                                    break;
                                default:
                                    numberType = PhoneNumberType.UNKNOWN;
                                    break;
                            }
                            result3 = new PhoneNumberInfo(hash, numberType);
                            DefaultCallbacks.logOpenSession("hash: " + hash + ", type: " + numberType);
                        }
                    } else {
                        v5 = 105;
                    }
                } else {
                    v5 = 103;
                }
                DefaultCallbacks.logOpenSession("result : " + v5);
                // result3 stays null for every nonzero code.
                return new PhoneNumberResult(v5, result3);
            }
        }
    }
}
