package androidx.appcompat.widget;

import android.app.SearchableInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;

/** The search view's suggestion list: T is the search view, U what it searches. */
public abstract class r0_2 extends x.a_2 {
    public ViewGroup T;
    public SearchableInfo U;

    /** The text a chosen row puts in the query field: its intent query, else its first line. */
    public CharSequence c(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String query = column(cursor, "suggest_intent_query");
        return query != null ? query : column(cursor, "suggest_text_1");
    }

    /** Asks the searchable's suggestion provider for rows matching query; null without a provider. */
    public Cursor g(SearchableInfo searchable, String query) {
        String authority = searchable == null ? null : searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).query("").fragment("");
        String path = searchable.getSuggestPath();
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        builder.appendPath("search_suggest_query");
        String selection = searchable.getSuggestSelection();
        String[] args = null;
        if (selection != null) {
            args = new String[]{query};
        } else {
            builder.appendPath(query);
        }
        builder.appendQueryParameter("limit", "50");
        return T.getContext().getContentResolver().query(builder.build(), null, selection, args, null);
    }

    /** Shows cursor in place of the old one, which is closed. */
    public void b(Cursor cursor) {
        Cursor old = L;
        if (cursor == old) {
            return;
        }
        L = cursor;
        J = cursor != null;
        if (old != null) {
            old.close();
        }
        if (J) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
