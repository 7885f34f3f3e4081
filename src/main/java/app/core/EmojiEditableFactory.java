/*
 * Editable factory: once editableClass is set, each new editable is an s_2 built from that class
 * and the text; until then the platform default is used.
 */
package app.core;

import android.text.Editable;

import androidx.emoji2.text.s_2;

public final class EmojiEditableFactory extends Editable.Factory {
    public static volatile EmojiEditableFactory INSTANCE;
    public static Class editableClass;
    public static final Object LOCK = new Object();

    @Override
    public final Editable newEditable(CharSequence charSequence) {
        Class cls = editableClass;
        return cls != null ? new s_2(cls, charSequence) : super.newEditable(charSequence);
    }
}
