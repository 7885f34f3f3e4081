/*
 * Holds one of three request shapes, chosen by constructor and recorded in type. Type 0 is a
 * status request with a hash and a timeout. Type 1 pairs a dispatcher with an NSD repository, and
 * its hash and timeout start at -1 to act as unread caches. Type 2 holds a challenge, a signature
 * and a result callback.
 */
package app.connection;

import api.base.BaseContract;
import results.ResultCallback;
import app.nsd.NsdServerRepository;
import app.sharing.AwareTaskDispatcher;
import app.storage.StoreRequest;

public final class PendingRequest implements StoreRequest {
    public final int type;
    public int requestHash;
    public int timeout;
    public final Object payload;
    public Object sender;
    public Object callback;

    public PendingRequest(int r_hash, int timeout, BaseContract writer) {
        this.type = 0;
        this.requestHash = r_hash;
        this.timeout = timeout;
        this.payload = writer;
    }

    public PendingRequest(AwareTaskDispatcher handler, NsdServerRepository repo) {
        this.type = 1;
        this.requestHash = -1;
        this.timeout = -1;
        this.payload = handler;
        this.sender = repo;
    }

    public PendingRequest(byte[] challenge, byte[] signature, ResultCallback callback) {
        this.type = 2;
        this.payload = challenge;
        this.sender = signature;
        this.callback = callback;
    }

    /**
     * Only type 0 prints its hash and timeout; every other type uses the default Object form.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                return "r_hash=" + this.requestHash + ", timeout=" + this.timeout;
            default:
                return super.toString();
        }
    }
}
