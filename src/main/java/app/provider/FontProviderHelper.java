/*
 * Queries a font provider's content authority for rows matching a query and turns each row into a
 * FontInfo with a file URI and style values. Columns the provider leaves out fall back to defaults
 * instead of failing.
 */
package app.provider;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import app.fonts.FontInfo;

import java.util.ArrayList;

/** Asks a font provider app for the fonts matching a query. */
public class FontProviderHelper {
    private static final String[] COLUMNS = {"_id", "file_id", "font_ttc_index", "font_weight", "font_italic", "result_code"};

    /** The provider's fonts for query, or an empty array when it answers nothing. */
    public FontInfo[] fetchFonts(Context context, ProviderInfo provider, String query) {
        Uri base = new Uri.Builder().scheme("content").authority(provider.authority).build();
        Uri files = base.buildUpon().appendPath("file").build();
        ArrayList<FontInfo> fonts = new ArrayList<>();
        // The try closes the cursor on every path; a null cursor skips the loop, giving an empty
        // array.
        try (Cursor cursor = context.getContentResolver().query(base, COLUMNS, "query = ?", new String[]{query}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int fileColumn = cursor.getColumnIndex("file_id");
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // Without a file_id column the row's own _id is appended to the base URI;
                // otherwise the file id is appended under the file path, e.g. file id 7 gives the
                // base URI plus /file/7.
                Uri uri = fileColumn == -1 ? ContentUris.withAppendedId(base, id) : ContentUris.withAppendedId(files, cursor.getLong(fileColumn));
                // Missing columns give index 0, weight 400, not italic and result code 0; italic
                // holds only when the column equals 1 exactly.
                fonts.add(new FontInfo(uri, intAt(cursor, "font_ttc_index", 0), intAt(cursor, "font_weight", 400),
                        intAt(cursor, "font_italic", 0) == 1, intAt(cursor, "result_code", 0)));
            }
        }
        return fonts.toArray(new FontInfo[0]);
    }

    private static int intAt(Cursor cursor, String column, int missing) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex answers -1 for an absent column, which selects the default.
        return index == -1 ? missing : cursor.getInt(index);
    }
}
