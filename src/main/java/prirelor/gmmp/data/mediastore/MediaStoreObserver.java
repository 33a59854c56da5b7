/*
 * Watches the external audio media table and turns each change into a StringEvent carrying the
 * changed item's file path, or null when no URI comes with the change. register() opens a cursor
 * over the ids and attaches this observer to it. The cursor and resolver are kept so that onChange
 * can resolve paths and unregister() can detach. Callbacks are delivered on the main thread's
 * looper.
 */
package prirelor.gmmp.data.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import prirelor.gmmp.events.StringEvent;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;

public class MediaStoreObserver extends ContentObserver {
    private Cursor cursor;
    private ContentResolver resolver;

    public MediaStoreObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns false when the query yields no cursor or throws, and in that case no notifications
     * are delivered.
     */
    public boolean register(Context context) {
        boolean bool = true;
        try {
            this.resolver = context.getContentResolver();
            // The cursor is held in a field because the observer is registered on it, not on the
            // resolver.
            this.cursor = this.resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (this.cursor != null) {
                this.cursor.registerContentObserver(this);
            } else {
                bool = false;
            }
        } catch (Exception e) {
            Logger.logException("MediaStoreObserver", e);
            bool = false;
        }
        return bool;
    }

    public void unregister() {
        if (this.cursor != null) {
            this.cursor.unregisterContentObserver(this);
        }
        this.cursor = null;
        this.resolver = null;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri != null) {
            // The resolver stored by register() is used to map the changed URI to a file path.
            StringEvent.post(FileUtils.getPathFromUri(this.resolver, uri, null, null));
        } else {
            StringEvent.post(null);
        }
    }
}
