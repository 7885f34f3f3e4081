package app.core;

import android.widget.EditText;

/** Waits for emoji support to load, then refreshes the field's text (EmojiWatcher.refreshText). */
public class EmojiInitCallback {
    public final EditText view;

    public EmojiInitCallback(EditText view) {
        this.view = view;
    }

    /** Emoji support has loaded. */
    public void onInitialized() {
        EmojiWatcher.refreshText(view, 1);
    }
}
