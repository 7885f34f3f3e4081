/*
 * Runs search-suggestion queries for a client held in a, which must be an r0_2 instance set before
 * filtering. The results pass as a Cursor from performFiltering to publishResults, which hands the
 * new cursor to the client.
 */
package x;

import android.database.Cursor;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.appcompat.widget.r0_2;

public final class b_2 extends Filter {
    public a_2 a;

    @Override
    public final CharSequence convertResultToString(Object obj) {
        // The row-to-text conversion is delegated to the client's c.
        return ((r0_2) this.a).c((Cursor) obj);
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        r0_2 client = (r0_2) this.a;
        ViewGroup viewGroup = client.T;
        // A null constraint is queried as "".
        String string = charSequence == null ? "" : charSequence.toString();
        Cursor cursor = null;
        // Queries only when the view is VISIBLE (0) in a visible window. Otherwise the result is
        // empty, with count 0 and null values.
        if (viewGroup.getVisibility() == 0 && viewGroup.getWindowVisibility() == 0) {
            try {
                cursor = client.g(client.U, string);
                if (cursor != null) {
                    // touch the count so the query runs on this thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // A failing query is logged and treated as no results rather than crashing the
                // filter.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        a_2 client = this.a;
        Cursor cursor = client.L;
        Object obj = filterResults.values;
        // Null results, or the cursor the client already holds, are skipped so the same cursor is
        // never set twice.
        if (obj == null || obj == cursor) {
            return;
        }
        ((r0_2) client).b((Cursor) obj);
    }
}
