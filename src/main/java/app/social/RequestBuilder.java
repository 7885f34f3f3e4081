package app.social;

import android.os.Bundle;

/** The request of a buddy-info call to the social service: flags and the searched text. */
public final class RequestBuilder {
    public int flags;
    public String text;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("flags", flags);
        bundle.putString("text", text);
        return bundle;
    }
}
