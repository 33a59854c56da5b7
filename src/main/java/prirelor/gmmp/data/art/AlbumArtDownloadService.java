/*
 * Downloads missing album art for the whole library in the background and keeps a status-bar
 * notification up to date. Each queued intent runs on the IntentService worker thread, which takes
 * a partial wake lock, posts the start notification, and passes every album the database lists as
 * lacking art to AlbumArtFinder with download and save on. It then switches the notification to a
 * finished, dismissible state. The builder and manager fields are shared by these steps, so the
 * start notification must be built before any progress or finish update.
 */
package prirelor.gmmp.data.art;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.util.Logger;

public class AlbumArtDownloadService extends IntentService {

    /**
     * Built by showStartNotification and reused by every later update, so all of them change the
     * one notification posted under id 3.
     */
    NotificationCompat.Builder notification;
    NotificationManager notificationManager;

    public AlbumArtDownloadService() {
        super("AlbumArtService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Set before super.onStart queues the intent, so the manager exists by the time
        // onHandleIntent runs on the worker thread.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A partial wake lock keeps the CPU running through the network lookups, and the finally
        // block releases it even when a step throws.
        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlbumArtService");

        wakeLock.acquire();

        try {
            showStartNotification();

            fetchAllAlbumArt();

            showFinishedNotification();
        } catch (Throwable th) {
            Logger.log("AlbumArtService", th);
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Show the notification at start of process.
     */
    private void showStartNotification() {
        // Start the persistent status bar notification
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notif_scan_album_art))
                .setTicker(getString(R.string.notif_album_art_service_started))
                .setSmallIcon(R.drawable.ic_status)
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pIntent);

        notification = builder;

        notificationManager.notify(3, builder.build());
    }

    private void fetchAllAlbumArt() {
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        Cursor albumCursor = null;

        try {
            albumCursor = db.queryAlbumsWithoutArt(this);

            int artistCol = albumCursor.getColumnIndex("artist");
            int albumCol = albumCursor.getColumnIndex("album");
            int albumIdCol = albumCursor.getColumnIndex("album_id");

            int total = albumCursor.getCount();
            int current = 0;

            while (albumCursor.moveToNext()) {
                // Percent of albums handled before the current one. With 4 albums it reads 0, 25,
                // 50 and 75. An empty cursor skips the loop, so total is never zero here.
                updateProgress(current * 100 / total);

                String artist = albumCursor.getString(artistCol);
                String album = albumCursor.getString(albumCol);
                long albumId = albumCursor.getLong(albumIdCol);

                AlbumArtFinder.findAlbumArt(this, albumId, artist, album, true, true);

                current++;
            }

            // Reached only when the loop ends without throwing, and tells observers of the library
            // refresh URI to reload.
            this.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        } catch (Throwable e) {
            Logger.log("AlbumArtService", e);
        } finally {
            if (albumCursor != null)
                albumCursor.close();
        }

    }

    /**
     * Show the notification at end of process.
     */
    private void showFinishedNotification() {
        // Clearing ongoing lets the user dismiss the notification. fetchAllAlbumArt catches its
        // own errors, so this still runs after a failed scan.
        notification.setOngoing(false);

        updateNotificationText(getString(R.string.notif_album_art_service_finished));
    }

    /**
     * Update notification as progress.
     *
     * @param percent the progress.
     */
    private void updateProgress(int percent) {
        updateNotificationText(String.format(getString(R.string.notif_percent_complete), percent));
    }

    /**
     * Update the notification text.
     *
     * @param text the notification text.
     */
    private void updateNotificationText(String text) {
        notification.setContentText(text);

        notificationManager.notify(3, notification.build());
    }
}
