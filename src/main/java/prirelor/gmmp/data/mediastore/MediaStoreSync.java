/*
 * Turns media library changes into background file scans. The constructor subscribes to the
 * default EventBus, queues a MediaStoreSyncEvent when a scan has run before, and starts a
 * MediaStoreObserver whose StringEvents are handled here. A StringEvent schedules one delayed
 * broadcast to ScanReceiver, and later changes are ignored while that alarm is pending. The actual
 * sync starts FileScanService only when media rows were added after the stored sync time.
 */
package prirelor.gmmp.data.mediastore;

import de.greenrobot.event.EventBus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.data.scanner.ScanReceiver;
import prirelor.gmmp.events.MediaStoreSyncEvent;
import prirelor.gmmp.events.StringEvent;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Starts background file scans after the media library changes; it stays attached to EventBus.getDefault() until
 * release() is called.
 */
public class MediaStoreSync {
    private Context context;
    private boolean needsSync;
    private MediaStoreObserver observer;
    /**
     * Non-null while an auto-scan alarm is scheduled; only the MediaStoreSyncEvent handler resets
     * it to null.
     */
    private PendingIntent pendingScan;

    public MediaStoreSync(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        // A sync is only queued when a scan has run before; posting MediaStoreSyncEvent leads to
        // onEventBackgroundThread(MediaStoreSyncEvent), which does the sync.
        if (PreferenceUtil.getLong(this.context, "scanner_last_scan_time", 0) != 0) {
            this.needsSync = true;
            MediaStoreSyncEvent.post();
        }
        this.observer = new MediaStoreObserver();
        this.observer.register(context);
    }

    public void release() {
        this.observer.unregister();
        this.observer = null;
        EventBus.getDefault().unregister(this);
        // Recording the release time means the next sync only looks at media added after this
        // moment.
        PreferenceUtil.putLong(this.context, "mediastore_last_sync", System.currentTimeMillis());
        this.context = null;
    }

    /**
     * EventBus runs this on a background thread; a burst of change notifications produces a single
     * alarm because pendingScan stays set.
     */
    public void onEventBackgroundThread(StringEvent event) {
        if (this.pendingScan == null) {
            // Schedule an automatic scan 30 seconds after the media library changed
            AlarmManager alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this.context.getApplicationContext(), ScanReceiver.class);
            intent.setAction("prirelor.gmmp.filescanservice.auto_scan");
            intent.putExtra("show_notification", false);
            this.pendingScan = PendingIntent.getBroadcast(this.context, 0, intent, 0);
            // RTC: wall-clock time that does not wake the device.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 30000, this.pendingScan);
        }
    }

    /**
     * Clearing pendingScan lets the next media change schedule a new alarm; needsSync makes the
     * sync run at most once per construction.
     */
    public void onEventBackgroundThread(MediaStoreSyncEvent event) {
        this.pendingScan = null;
        if (this.needsSync) {
            this.needsSync = false;
            syncWithMediaStore();
        }
    }

    private void syncWithMediaStore() {
        // The sync is on unless the user turned the preference off.
        if (PreferenceUtil.getBoolean(this.context, "scanner_sync_with_android_media_library", true)) {
            long time = PreferenceUtil.getLong(this.context, "mediastore_last_sync", 0);
            // The new time is stored before querying, so the next sync window starts now even if
            // no rows are found.
            PreferenceUtil.putLong(this.context, "mediastore_last_sync", System.currentTimeMillis());
            // date_added is in seconds while the stored time is in milliseconds, so
            // 1,700,000,000,000 ms becomes the bound 1,700,000,000.
            Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "date_added> ?", new String[]{String.valueOf(time / 1000)}, null);
            if (cursor != null) {
                // Any new row at all triggers a full auto scan without a notification; the rows
                // themselves are not read.
                if (cursor.getCount() > 0) {
                    Intent intent = new Intent(this.context.getApplicationContext(), FileScanService.class);
                    intent.setAction("prirelor.gmmp.filescanservice.auto_scan");
                    intent.putExtra("show_notification", false);
                    FileScanService.start(this.context, intent);
                }
                cursor.close();
            }
        }
    }
}
