package app.core;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.i_2;

import java.util.concurrent.locks.Lock;

/**
 * Watches an edit text while emoji support is enabled: typed text that arrives before emoji
 * support has loaded registers initCallback, so the text is refreshed once it has.
 */
public class EmojiWatcher implements TextWatcher {
    public final EditText textView;
    public boolean enabled = true;
    public EmojiInitCallback initCallback;

    public EmojiWatcher(EditText textView) {
        this.textView = textView;
    }

    /** Refreshes the text of an attached view once emoji support has loaded (state 1), keeping the selection. */
    public static void refreshText(EditText view, int loadState) {
        if (loadState != 1 || view == null || !view.isAttachedToWindow()) {
            return;
        }
        Editable text = view.getEditableText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        view.setText(text);
        Editable refreshed = view.getEditableText();
        if (start >= 0 && end >= 0 && end <= refreshed.length()) {
            Selection.setSelection(refreshed, start, end);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (textView.isInEditMode() || !enabled || i_2.j == null) {
            return;
        }
        i_2 emoji = i_2.a();
        int state = emoji.b();
        if (state == 0 || state == 3) {
            if (initCallback == null) {
                initCallback = new EmojiInitCallback(textView);
            }
            Lock lock = emoji.a.writeLock();
            lock.lock();
            try {
                emoji.b.add(initCallback);
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // nothing to do before a change
    }

    @Override
    public void afterTextChanged(Editable text) {
        // changes are handled in onTextChanged
    }
}
