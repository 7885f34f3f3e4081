/*
 * Runs one of three jobs when called, chosen by kind, with target and argument cast to the types
 * that job expects. Kind 0 asks a content provider for contact details of a string, falls back to
 * a contact-presence query, and returns a ContactLookupResult holding a status and a contact id.
 * Kind 1 generates a key pair from a seed and reads its certificate chain from the Android key
 * store. It then serializes and GZIP-compresses up to two of those certificates and returns them
 * in a ByteBlock with a status code. Any other kind drops a peer's pending request id and clears
 * that peer.
 */
package app.social;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.security.keystore.AttestationUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import app.auth2.SakAuthProvider;
import app.continuity.DefaultCallbacks;
import app.contact.ContactLookupResult;
import app.mde.device.ByteBlock;
import app.packages.PackageUtil;
import app.util.AppLog;
import social.util.ErrorReporter;
import app.wifi.aware.AwareSubscriber;
import app.wifi.aware.PeerState;

/**
 * Callable whose work is selected by {@code kind}:
 * <ul>
 *   <li>kind=0 - contact-info lookup through the social service provider</li>
 *   <li>kind=1 - SAK attestation certificate chain generation</li>
 *   <li>default - drops a pending request for a peer and clears the peer</li>
 * </ul>
 */
public final class DispatchingTask
        implements Callable {

    /**
     * Selects the job in call: 0 and 1 pick the first two branches, and every other value picks
     * the peer-clearing branch.
     */
    public final int kind;
    /**
     * Object the job works on; its required type depends on kind, and a mismatch fails with
     * ClassCastException at the cast.
     */
    public final Object target;
    public final Object argument;

    public DispatchingTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                SocialServiceRepository repo = (SocialServiceRepository) target;
                String wanted = (String) argument;
                // Creates the repository's callbacks on first use, so later calls reuse the
                // instance stored on the repository.
                if (repo.callbacks == null) {
                    repo.callbacks = new DefaultCallbacks(14, false);
                }
                Context context = repo.context;
                DefaultCallbacks.logOpenSession("getContactInfo");
                // Status reported by the presence-query fallback; it stays 3 unless the query
                // returns a row.
                int fallbackResult = 3;
                // Stays -1 unless the provider bundle supplies a contact id.
                long contactId = -1L;
                int result;
                // Empty or null input is rejected with status 4, which also skips the fallback
                // because only status 3 triggers it.
                if (TextUtils.isEmpty(wanted)) {
                    ErrorReporter.report(new Exception("Not supported getContactInfo api : " + wanted));
                    result = 4;
                } else if (PackageUtil.getServiceVersion(context) >= 1311000000) {
                    Bundle bundle = null;
                    try {
                        Uri uri = new Uri.Builder().scheme("content")
                                .encodedAuthority("com.samsung.android.mobileservice.social.common.provider.OpenSessionProvider")
                                .build();
                        bundle = context.getContentResolver().call(uri, "getContactInfo", wanted, null);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                    // A null bundle, whether the call threw or the provider returned nothing,
                    // becomes status 3 and triggers the fallback.
                    if (bundle != null) {
                        // "value" may arrive either as an int or as a string
                        result = bundle.getInt("value", 0) != 1 && Integer.parseInt(bundle.getString("value", "0")) != 1
                                ? 0 : 1;
                        // A missing contact_id keeps -1, which ContactInfoMapper turns into a null
                        // id.
                        contactId = bundle.getLong("contact_id", -1L);
                        bundle.getString("phone_number", "");
                    } else {
                        result = 3;
                    }
                } else {
                    ErrorReporter.report(new Exception("Not supported version"));
                    result = 3;
                }
                // Older service versions can only tell whether the number is in the contacts
                if (result == 3) {
                    DefaultCallbacks.logOpenSession("getContactInfo. not supported version. use hasNumberInContact instead");
                    DefaultCallbacks.logOpenSession("hasNumberInContact");
                    if (TextUtils.isEmpty(wanted)) {
                        ErrorReporter.report(new Exception("Not supported hasNumberInContact api : ".concat(wanted)));
                    } else if (PackageUtil.getServiceVersion(context) >= 1300400000) {
                        // The input is appended as an already-encoded path segment, so it goes
                        // into the URI without further escaping.
                        Uri uri = new Uri.Builder().scheme("content")
                                .encodedAuthority("com.samsung.android.mobileservice.social.common.provider.OpenSessionProvider")
                                .appendEncodedPath("hasNumberInContact").appendEncodedPath(wanted).build();
                        try {
                            int found = fallbackResult;
                            // The cursor is closed by try-with-resources; only column 0 of the
                            // first row is read, and a null or empty cursor keeps 3.
                            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                                if (cursor != null && cursor.moveToNext()) {
                                    found = cursor.getInt(0);
                                }
                            }
                            // Assigned only after the query completes, so an exception anywhere in
                            // it leaves fallbackResult at 3.
                            fallbackResult = found;
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                        DefaultCallbacks.logOpenSession("result : " + fallbackResult);
                    } else {
                        ErrorReporter.report(new Exception("Not supported version"));
                    }
                    result = fallbackResult;
                }
                DefaultCallbacks.logOpenSession("result : " + result);
                return new ContactLookupResult(result, contactId);
            }

            case 1: {
                SakAuthProvider auth = (SakAuthProvider) target;
                byte[] seed = (byte[]) argument;
                // The lock object comes from the credential; the synchronized block below holds
                // its lock while the key is generated and its chain is read, so other holders of
                // the same lock do not interleave with these steps.
                MonitorLock repository = (MonitorLock) auth.credential;
                ByteBlock block;
                // A null seed returns status 4 with no bytes and never touches the key store.
                if (seed == null) {
                    block = new ByteBlock(new byte[0], 4);
                } else {
                    byte[] compressed = null;
                    Certificate[] candidates;
                    synchronized (repository.lock) {
                        try {
                            AppLog.info("SakRepository", "createCertificate", "new certificate (generate + attest + store)");
                            new AttestationUtils().generateKeyPair("MDX_KIT_SAK_CERT", seed);
                            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                            store.load(null);
                            // getCertificateChain returns null when the alias has no chain, which
                            // leads to the empty-list branch below.
                            candidates = store.getCertificateChain("MDX_KIT_SAK_CERT");
                        } catch (Exception e) {
                            AppLog.errorWithCause("SakRepository", "createCertificate", e);
                            candidates = null;
                        }
                    }

                    List certs;
                    if (candidates != null) {
                        // keep at most the first two certificates of the chain
                        List keyName = new ArrayList<>(2);
                        // Each certificate is added before the size check, so a chain of three
                        // yields the first two and a single certificate yields one.
                        for (Certificate candidate : candidates) {
                            keyName.add((X509Certificate) candidate);
                            if (keyName.size() >= 2) {
                                break;
                            }
                        }
                        certs = keyName;
                    } else {
                        AppLog.error("SakRepository", "createCertificate", "Empty certificate");
                        certs = Collections.EMPTY_LIST;
                    }
                    // An empty list, from a null or zero-length chain, gives status 1.
                    if (certs.isEmpty()) {
                        block = new ByteBlock(new byte[0], 1);
                    } else {
                        ByteArrayOutputStream serializedOut = new ByteArrayOutputStream();
                        try (ObjectOutputStream obj = new ObjectOutputStream(serializedOut)) {
                            // The whole list object is serialized, so the bytes that get
                            // compressed hold a serialized List of X509Certificate.
                            obj.writeObject(certs);
                        } catch (Exception e) {
                            AppLog.errorWithCause("SakRepository", "generateCertificateChain", e);
                            // A serialization failure returns status 3 at once, so no compression
                            // is attempted.
                            return new ByteBlock(new byte[0], 3);
                        }
                        byte[] serialized = serializedOut.toByteArray();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            byte[] zipped;
                            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                                gz.write(serialized);
                                gz.flush();
                                // Closing finishes the GZIP stream and writes its trailer into
                                // out, so the bytes read on the next line form a complete archive.
                                gz.close();
                                zipped = out.toByteArray();
                                AppLog.debug("SakRepository", "compressData",
                                        "GZIP compress " + serialized.length + " to " + zipped.length);
                            }
                            compressed = zipped;
                        } catch (Exception e) {
                            AppLog.errorWithCause("SakRepository", "compressData", e);
                        }
                        // A compression failure leaves compressed null and gives status 6; success
                        // wraps the compressed bytes with status 0.
                        if (compressed == null) {
                            block = new ByteBlock(new byte[0], 6);
                        } else {
                            block = new ByteBlock(compressed, 0);
                        }
                    }
                }
                return block;
            }

            default: {
                AwareSubscriber watcher = (AwareSubscriber) target;
                PeerState peer = (PeerState) argument;
                // Removes the peer's id from the subscriber's pending request ids before clearing
                // the peer; this branch always returns TRUE.
                watcher.requestIds.remove(peer.peerRecord.peerId);
                watcher.clearPeer(peer);
                return Boolean.TRUE;
            }
        }
    }
}
