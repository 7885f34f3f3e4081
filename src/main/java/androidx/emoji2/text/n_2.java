package androidx.emoji2.text;

import android.text.Editable;
import android.text.Selection;
import android.text.style.ReplacementSpan;
import android.view.inputmethod.InputConnection;

/** Deletes whole emoji around the cursor. */
public final class n_2 {
    /**
     * Deletes before/after chars (or code points) around a collapsed selection, widened to every
     * emoji span it touches; false (the caller deletes plainly) when no emoji span is touched.
     */
    public static boolean b(InputConnection connection, Editable text, int before, int after, boolean inCodePoints) {
        if (connection == null || text == null || before < 0 || after < 0) {
            return false;
        }
        int selStart = Selection.getSelectionStart(text);
        int selEnd = Selection.getSelectionEnd(text);
        if (selStart == -1 || selStart != selEnd) {
            return false;
        }
        int start;
        int end;
        if (inCodePoints) {
            start = step(text, selStart, -before);
            end = step(text, selEnd, after);
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            start = Math.max(selStart - before, 0);
            end = Math.min(selEnd + after, text.length());
        }
        ReplacementSpan[] spans = text.getSpans(start, end, ReplacementSpan.class);
        if (spans == null || spans.length == 0) {
            return false;
        }
        for (ReplacementSpan span : spans) {
            start = Math.min(text.getSpanStart(span), start);
            end = Math.max(text.getSpanEnd(span), end);
        }
        start = Math.max(start, 0);
        end = Math.min(end, text.length());
        connection.beginBatchEdit();
        text.delete(start, end);
        connection.endBatchEdit();
        return true;
    }

    /** The index count code points away from index, or -1 past either end. */
    private static int step(CharSequence text, int index, int count) {
        try {
            return Character.offsetByCodePoints(text, index, count);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }
}
