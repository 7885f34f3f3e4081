package x;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over a cursor: L is the cursor, J says its data is valid, K says the cursor is
 * requeried when its content changes. The rows follow the cursor while the data is valid.
 */
public abstract class a_2 extends BaseAdapter {
    public boolean J;
    public boolean K;
    public Cursor L;

    @Override
    public int getCount() {
        return J && L != null ? L.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (J && L != null && L.moveToPosition(position)) {
            return L;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (J && L != null && L.moveToPosition(position)) {
            int column = L.getColumnIndex("_id");
            return column >= 0 ? L.getLong(column) : 0L;
        }
        return 0L;
    }
}
