package app.connection2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import app.util.AppLog;

/** Maps a file that a content provider serves into memory, read-only. */
public final class MappedFiles {
    private MappedFiles() {
    }

    /** null when the provider gives no file or it cannot be read. */
    public static MappedByteBuffer map(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream input = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = input.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (Exception e) {
            AppLog.errorWithCause("MappedFiles", "map", e);
            return null;
        }
    }
}
