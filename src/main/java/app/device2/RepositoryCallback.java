/*
 * Provides the steps that BuddyCertificateRepository plugs into its streams and task chains, with
 * the kind choosing the step. Every step reads or writes the repository's flags under its lock. As
 * a consumer it reacts to service events by clearing caches, or it stores cachedFlag. As a
 * function it either answers from the cached flag or fetches it.
 */
package app.device2;

import android.os.SystemClock;

import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.task.Task;
import app.social.ContinuityCallback;
import app.social.SocialServiceRepository;
import app.chain.Chain;

public final class RepositoryCallback implements ObjectConsumer, Function2 {
    public final int kind;
    public final BuddyCertificateRepository owner;

    public RepositoryCallback(BuddyCertificateRepository repository, int kind) {
        this.kind = kind;
        this.owner = repository;
    }

    @Override
    public void accept(Object obj) {
        BuddyCertificateRepository repository = this.owner;
        switch (this.kind) {
            case 0: {
                Integer event = (Integer) obj;
                // Events 1 and 2 also forget both activation flags, so the next getBuddyActivated
                // queries the API. Event 3 clears only certificates, and other values are ignored.
                if (event.intValue() != 1 && event.intValue() != 2) {
                    if (event.intValue() == 3) {
                        repository.invalidateCache("BUDDY_LIST_CHANGED");
                    }
                } else {
                    synchronized (repository.lock) {
                        repository.lastBuddyFlag = null;
                        repository.cachedFlag = null;
                    }
                    repository.invalidateCache("SERVICE_UPDATED");
                }
                return;
            }
            default: {
                Boolean flag = (Boolean) obj;
                synchronized (repository.lock) {
                    repository.cachedFlag = flag;
                }
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        BuddyCertificateRepository repository = this.owner;
        // The cast runs before the switch, so every kind needs a Boolean or null argument, even
        // where the value is unused.
        Boolean flag = (Boolean) obj;
        switch (this.kind) {
            case 1:
                synchronized (repository.lock) {
                    Boolean bool = repository.cachedFlag;
                    // A TRUE cachedFlag skips the buddy API. FALSE or null fetches instead, with a
                    // RepositoryCallback kind 2 step whose accept stores the flag.
                    if (bool != null && bool.booleanValue()) {
                        return Task.just(Boolean.TRUE);
                    }
                }
                return new Chain(new Chain(((SocialServiceRepository) repository.accountRepo).getBuddyApi(), new ContinuityCallback(11), 0), new RepositoryCallback(repository, 2), 3);
            case 3:
                // Unboxing makes a null flag throw before anything is stored.
                flag.booleanValue();
                synchronized (repository.lock) {
                    repository.lastBuddyFlag = flag;
                    // The timestamp starts the BUDDY_ACTIVATED_EXPIRY window that
                    // getBuddyActivated checks.
                    repository.refreshedAt = SystemClock.elapsedRealtime();
                }
                return flag;
            default:
                return repository.getBuddyActivated();
        }
    }
}
