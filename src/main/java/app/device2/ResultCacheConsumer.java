/*
 * Writes the outcome of a certificate lookup into BuddyCertificateRepository's cache for one
 * account: kind 0 stores the Buddy received, and any other kind stores EMPTY_ENTRY.
 */
package app.device2;

import app.functional.ObjectConsumer;
import app.mde.device.Buddy;

public final class ResultCacheConsumer implements ObjectConsumer {
    public final int kind;
    public final BuddyCertificateRepository owner;
    public final String accountId;

    public ResultCacheConsumer(BuddyCertificateRepository buddyCertificateRepository, String accountId, int kind) {
        this.kind = kind;
        this.owner = buddyCertificateRepository;
        this.accountId = accountId;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.owner.cacheCertificate(this.accountId, (Buddy) obj);
                break;
            default:
                Throwable error = (Throwable) obj;
                // The error itself is dropped. Caching the sentinel makes getBuddyCertificate fail
                // fast for this account until the entry expires.
                this.owner.cacheCertificate(this.accountId, BuddyCertificateRepository.EMPTY_ENTRY);
                break;
        }
    }
}
