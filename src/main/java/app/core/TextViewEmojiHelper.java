package app.core;

import android.widget.TextView;

/** Emoji support of a text view: its text is shown with all characters by default. */
public class TextViewEmojiHelper {
    public final TextView textView;
    public boolean enabled = true;

    public TextViewEmojiHelper(TextView textView) {
        this.textView = textView;
    }
}
