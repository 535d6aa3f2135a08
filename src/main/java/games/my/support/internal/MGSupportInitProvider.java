/*
 * Content provider used only for its startup hook: Android creates declared providers when the app
 * process starts, and onCreate uses that to register the activity lifecycle watcher on the shared
 * LifecycleHost. When the context is not an Application the watcher is not started and only a
 * debug message is logged. The query, insert, delete, update and getType methods serve no data and
 * return null or 0.
 */
package games.my.support.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MGSupportInitProvider extends ContentProvider {

    private static final String TAG = "MGSupportInitProvider";

    @Override
    public final boolean onCreate() {
        final Context context = getContext();

        // The instanceof check also rejects a null context, so startLifecycleWatcher is never
        // called with null.
        if (context instanceof Application) {
            Log.d(TAG, "Starting lifecycle watcher");
            ((LifecycleHost) ComponentHost.getInstance()).startLifecycleWatcher((Application) context);
        } else {
            Log.d(TAG, "Starting lifecycle watcher was failed, cause applicationContest is null");
        }

        return false;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }
}
