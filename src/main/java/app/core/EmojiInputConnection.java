/*
 * Input-connection wrapper around a q view. When i_2.j is set and i_2.a().b() returns 1, it writes
 * a metadata version and a false replace-all flag into the editor's extras. Both delete overrides
 * first pass the view's current editable to n_2.b: false for character counts, true for code
 * points. They forward to the wrapped connection only when n_2.b returns false.
 */
package app.core;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.q;
import androidx.emoji2.text.i_2;
import androidx.emoji2.text.n_2;

import flatbuffer.MetadataList;
import flatbuffer.Table;

public final class EmojiInputConnection extends InputConnectionWrapper {
    /**
     * A type-0 helper; the delete methods only null-check it through getClass before calling
     * n_2.b.
     */
    public final ProfileInstallerHelper emojiHelper;
    public final q view;

    public EmojiInputConnection(q view, InputConnection inputConnection, EditorInfo editorInfo) {
        // False fixes the wrapped connection, so setTarget cannot replace it later.
        super(inputConnection, false);
        final ProfileInstallerHelper emojiHelper2 = new ProfileInstallerHelper(0);
        this.view = view;
        this.emojiHelper = emojiHelper2;
        if (i_2.j != null) {
            final i_2 emojiCompat = i_2.a();
            // The extras are written only when b() returns 1 and an EditorInfo was given;
            // otherwise the constructor returns with the fields already set.
            if (emojiCompat.b() != 1 || editorInfo == null) {
                return;
            }
            // A fresh EditorInfo may have null extras, so a Bundle is created before the puts
            // below.
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
            final androidx.emoji2.text.d config = emojiCompat.e;
            config.getClass();
            Bundle bundle = editorInfo.extras;
            final Table metadata = (MetadataList) config.c.K;
            final int offset = metadata.fieldOffset(4);
            int i = 0;
            // When fieldOffset returns 0, i stays 0 and 0 is stored as the version; otherwise the
            // int is read at offset plus the table's position in its buffer.
            if (offset != 0) {
                i = metadata.buffer.getInt(offset + metadata.position);
            }
            bundle.putInt("android.support.text.emoji.emojiCompat_metadataVersion", i);
            editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
        }
    }

    @Override
    public final boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
        final Editable editableText = this.view.getEditableText();
        this.emojiHelper.getClass();
        // A true result means the deletion was handled here, so the wrapped connection is not
        // called and true is returned.
        if (!n_2.b(this, editableText, beforeLength, afterLength, false)) {
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
        return true;
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(final int beforeLength, final int afterLength) {
        final Editable editableText = this.view.getEditableText();
        this.emojiHelper.getClass();
        if (!n_2.b(this, editableText, beforeLength, afterLength, true)) {
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }
        return true;
    }
}
