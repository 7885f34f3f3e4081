package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

/** The emoji configuration backed by the font provider app: a loads its font. */
public class p_2 {
    public final o_2 a;

    public p_2(Context context, ProviderInfo provider) {
        this.a = new o_2(context, provider);
    }
}
