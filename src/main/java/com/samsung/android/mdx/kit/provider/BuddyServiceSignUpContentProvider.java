/*
 * Answers call() requests about social-service sign-up by method name. Each branch returns a fresh
 * Bundle, and unknown methods get null. Every branch reads the same ConnectionOptions from
 * getRepository: accountHolder gives the sign-in state and accountRepository gives the
 * SocialServiceRepository. Most answers come from the repository's social API, passed through
 * shared helper types with a per-branch default such as an empty ServiceNumberInfo, Boolean.FALSE
 * or an empty Intent. Only the first two branches check sign-in first.
 */
package com.samsung.android.mdx.kit.provider;

import app.account.ServiceNumberInfo;

import app.util.AppLog;

import app.connection.SamsungAccountRepository;

import app.social.SocialServiceRepository;
import app.social.ContinuityCallback;
import app.social.AgreementCheck;

import app.device2.RepositoryFunctions;

import app.ble.FunctionAdapter;

import app.bytes.ByteArrayUtils;

import social.util.ErrorReporter;

import continuity.provider.AbstractContinuityProvider;

import app.options.ConnectionOptions;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class BuddyServiceSignUpContentProvider extends AbstractContinuityProvider {
    private static final String TAG = "BuddyServiceSignUpContentProvider";

    @Override
    public final Bundle handleCall(String method, Bundle bundle) {
        Bundle bundle2;
        AppLog.debug(TAG, "handleCall", "method = " + method);
        boolean z = false;
        switch (method) {
            case "get_social_service_number":
                bundle2 = new Bundle();
                ConnectionOptions connectionOptions = (ConnectionOptions) getRepository();
                ServiceNumberInfo serviceNumberInfo;
                // A signed-out caller gets a freshly built ServiceNumberInfo, so the four keys
                // below hold that object's initial values and the social API is never touched.
                if (!((SamsungAccountRepository) connectionOptions.accountHolder).isSignIn()) {
                    serviceNumberInfo = new ServiceNumberInfo();
                } else {
                    serviceNumberInfo = (ServiceNumberInfo) new i2.d(new i2.h_2(((SocialServiceRepository) connectionOptions.accountRepository).getSocialApi(), new ContinuityCallback(5), 0), new FunctionAdapter(29), 1).f(new ServiceNumberInfo()).a();
                }
                // The result object is copied field by field into four separate keys.
                bundle2.putInt("key_status_service_number", serviceNumberInfo.status);
                bundle2.putInt("key_error_service_number", serviceNumberInfo.errorCode);
                bundle2.putInt("key_count_service_number", serviceNumberInfo.count);
                bundle2.putBoolean("key_contains_my_service_number", serviceNumberInfo.containsMyServiceNumber);
                return bundle2;

            case "is_profile_sharing_available":
                bundle2 = new Bundle();
                ConnectionOptions connectionOptions2 = (ConnectionOptions) getRepository();
                // z stays false for a signed-out caller.
                if (((SamsungAccountRepository) connectionOptions2.accountHolder).isSignIn()) {
                    SocialServiceRepository profileRepository = (SocialServiceRepository) connectionOptions2.accountRepository;
                    // The stored answer is the negation of the chain's Boolean, so a FALSE result
                    // reports sharing as available.
                    z = !(Boolean) new i2.d(new i2.h_2(profileRepository.getSocialApi(), new AgreementCheck(2), 1), new FunctionAdapter(27), 1).f(Boolean.FALSE).a();
                }
                bundle2.putBoolean("key_is_profile_sharing_service_available", z);
                return bundle2;

            case "is_account_based_profile_sharing_available":
                bundle2 = new Bundle();
                // Unlike the two branches above, this one makes no sign-in check.
                SocialServiceRepository socialServiceRepository = (SocialServiceRepository) ((ConnectionOptions) getRepository()).accountRepository;
                // getClass() on a null repository throws NullPointerException before the chain is
                // built.
                socialServiceRepository.getClass();
                bundle2.putBoolean("key_is_account_based_profile_sharing_service_available",
                        !(Boolean) new i2.d(new i2.h_2(socialServiceRepository.getSocialApi(), new AgreementCheck(0), 1), new FunctionAdapter(26), 1).f(Boolean.FALSE).a());
                return bundle2;

            case "is_account_based_service_supported":
                bundle2 = new Bundle();
                Context context = ((SocialServiceRepository) ((ConnectionOptions) getRepository()).accountRepository).context;
                Boolean bool;
                // If the version code read for this context is below 1_21_0000_000, the answer is
                // unsupported and the capability provider is never queried.
                if (ByteArrayUtils.getPackageVersionCode(context) < 1_21_0000_000) {
                    bool = Boolean.FALSE;
                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri.Builder appendEncodedPath = new Uri.Builder().scheme("content").encodedAuthority("com.samsung.android.mobileservice.provider.MobileServiceCapabilityProvider").appendEncodedPath("accountbaseservice");
                    boolean supported = false;
                    try {
                        // Supported means the accountbaseservice path of the capability provider
                        // returns at least one row; a null cursor leaves the answer false.
                        Cursor query = contentResolver.query(appendEncodedPath.build(), null, null, null, null);
                        if (query != null) {
                            try {
                                supported = query.getCount() > 0;
                            } catch (Throwable th) {
                                try {
                                    query.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            query.close();
                        }
                    } catch (Exception e) {
                        // Any query exception is reported and the answer stays false.
                        ErrorReporter.report(e);
                    }
                    bool = supported;
                }
                bundle2.putBoolean("key_is_account_based_service_supported", bool);
                return bundle2;

            case "get_intent_for_sign_up":
                bundle2 = new Bundle();
                // Stores the Intent produced by the chain as a Parcelable under this key, with an
                // empty Intent as the default; there is no sign-in check here either.
                bundle2.putParcelable("key_get_intent_for_sign_up",
                        (Intent) new i2.d(new i2.h_2(((SocialServiceRepository) ((ConnectionOptions) getRepository()).accountRepository).getSocialApi(), new ContinuityCallback(7), 1), new FunctionAdapter(28), 1).f(new Intent()).a());
                return bundle2;

            case "get_intent_for_account_based_sign_up":
                bundle2 = new Bundle();
                // Same shape as the branch above, but it uses a ContinuityCallback with a
                // different argument and RepositoryFunctions in place of FunctionAdapter.
                bundle2.putParcelable("key_get_intent_for_account_based_sign_up",
                        (Intent) new i2.d(new i2.h_2(((SocialServiceRepository) ((ConnectionOptions) getRepository()).accountRepository).getSocialApi(), new ContinuityCallback(6), 1), new RepositoryFunctions(0), 1).f(new Intent()).a());
                return bundle2;

            default:
                // An unknown method name returns null, not an empty Bundle.
                return null;
        }
    }

    @Override
    public final boolean onCreate() {
        // Returns true without setting anything up; each call fetches its state through
        // getRepository.
        return true;
    }
}
