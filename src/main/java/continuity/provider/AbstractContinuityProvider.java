/*
 * Content provider whose only working entry point is call, which forwards the method and extras to
 * the subclass's handleCall and drops arg. Query and getType return null, insert returns null, and
 * delete and update return 0. getStorage and getRepository create their objects lazily under one
 * shared lock. getRepository nests the holder's own lock inside that one, so the provider lock is
 * always taken first.
 */
package continuity.provider;

import app.netutil.ServiceContainer;
import app.netutil.NetworkUtil;
import app.component.ComponentHolder;
import app.options.ConnectionOptions;
import repository.ContinuityRepository;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public abstract class AbstractContinuityProvider extends ContentProvider {
    public final Object lock = new Object();
    public ComponentHolder storage;
    public ContinuityRepository repository;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle result = handleCall(method, extras);
        return result;
    }

    public abstract Bundle handleCall(String method, Bundle extras);

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        return 0;
    }

    /**
     * Created once under lock, so concurrent first calls share a single instance.
     */
    public final ComponentHolder getStorage() {
        synchronized (lock) {
            if (storage == null) {
                storage = NetworkUtil.getInstance(getContext());
            }
            return storage;
        }
    }

    /**
     * Lock order is provider lock, then holder.lock. The ConnectionOptions, built with 4 and the
     * holder's idle handler and signal source, is cached on the holder, so any other code reading
     * holder.connectionOptions gets the same object.
     */
    public final ContinuityRepository getRepository() {
        synchronized (lock) {
            if (repository == null) {
                // The cast assumes getInstance returned the ServiceContainer; any other type
                // throws ClassCastException.
                ServiceContainer holder = (ServiceContainer) getStorage();
                ConnectionOptions options;
                synchronized (holder.lock) {
                    if (holder.connectionOptions == null) {
                        holder.connectionOptions = new ConnectionOptions(4, holder.getIdleHandler(), holder.getSignalSource());
                    }
                    options = holder.connectionOptions;
                }
                repository = options;
            }
            return repository;
        }
    }
}
