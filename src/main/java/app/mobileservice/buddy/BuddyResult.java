package app.mobileservice.buddy;

import android.util.Pair;

/**
 * A buddy as the social service answers getBuddyInfo: the certificate (first: its text, second:
 * its type), the buddy's user id, and the contact it is saved as (first: contact id, second:
 * name).
 */
public final class BuddyResult {
    public final Pair<String, String> tier;
    public final String userId;
    public final Pair<String, String> certificates;

    public BuddyResult(Pair<String, String> tier, String userId, Pair<String, String> certificates) {
        this.tier = tier;
        this.userId = userId;
        this.certificates = certificates;
    }
}
