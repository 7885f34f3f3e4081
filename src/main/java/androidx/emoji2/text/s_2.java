package androidx.emoji2.text;

import android.text.SpannableStringBuilder;

/** Editable text of an emoji-aware field; a is the class of the text watchers it was made for. */
public final class s_2 extends SpannableStringBuilder {
    public final Class a;

    public s_2(Class watcherClass, CharSequence text) {
        super(text);
        this.a = watcherClass;
    }
}
