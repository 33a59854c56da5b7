/*
 * Schedules automatic library scans. At construction it reads preferences to set a repeating alarm
 * whose period is the configured number of hours. It may also register itself for media-mount
 * broadcasts and start a scan right away. A PrefListener keeps the alarm and the mount
 * registration in step with later preference changes. Mount broadcasts arrive in onReceive and
 * alarms go to ScanReceiver, and both paths end in FileScanService.start. release cancels the
 * alarm and drops the listener and context, so the object must not be used afterwards.
 */
package prirelor.gmmp.data.scanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.PreferenceUtil;

public class ScanScheduler extends BroadcastReceiver
{

    /**
     * Guards registration so repeated register or unregister calls are no-ops; unregistering a
     * receiver that is not registered would throw IllegalArgumentException.
     */
    boolean mediaReceiverRegistered;

    Context context;

    /**
     * Scan interval in hours; 0 means no automatic scans.
     */
    long scanFrequency;

    PendingIntent scanIntent;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PrefListener(this);

    // lets PrefListener reach the private frequency setter
    static void applyScanFrequency(ScanScheduler scheduler, long frequency)
    {
        scheduler.setScanFrequency(frequency);
    }

    public ScanScheduler(Context ctx)
    {
        context = ctx;
        // Starting from 0 means the first setScanFrequency schedules an alarm only for a nonzero
        // preference.
        scanFrequency = 0;

        // get the scan params
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        setScanFrequency(Long.parseLong(prefs.getString("scanner_auto_scan_frequency", "0")));
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // check if we have to scan on sdcard mount
        if(prefs.getBoolean("scanner_scan_on_sdcard_mount", false))
            registerMediaReceiver();

        // start a scan
        if(prefs.getBoolean("scanner_scan_on_startup", false))
            startScanService(ctx);
    }

    public void release()
    {
        // remove a pending scan intent
        if(scanIntent != null)
        {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(scanIntent);
            scanIntent = null;
        }

        // unregister prefs listener
        PreferenceUtil.unregisterListener(context, prefListener);
        prefListener = null;

        // unregister the media receiver
        unregisterMediaReceiver();

        context = null;
    }

    final void registerMediaReceiver()
    {
        if(!mediaReceiverRegistered)
        {
            mediaReceiverRegistered = true;

            IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media-mount broadcasts carry a file: URI, so the filter needs this scheme to match
            // them.
            iFilter.addDataScheme("file");
            context.registerReceiver(this, iFilter);
        }
    }

    final void unregisterMediaReceiver()
    {
        if(mediaReceiverRegistered)
        {
            mediaReceiverRegistered = false;
            context.unregisterReceiver(this);
        }
    }

    private void setScanFrequency(long newTime)
    {
        // An unchanged value leaves the existing alarm untouched.
        if(scanFrequency != newTime)
        {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // remove the old scan scheduler
            if(newTime == 0 && scanIntent != null)
            {
                alarmMgr.cancel(scanIntent);
                scanIntent = null;
            }
            else if(newTime != 0)
            {
                // remove the old scan scheduler
                if(scanIntent != null)
                    alarmMgr.cancel(scanIntent);

                // the frequency is given in hours
                long timeBetweenScans = newTime * 60 * 60 * 1000;
                // For example, 24 hours gives 86,400,000 ms; if the last scan was 10 hours ago the
                // first alarm is 14 hours away, and if it was over 24 hours ago, or never recorded
                // (0), the delay is 0 and the alarm is due at once.
                long lastScan = PreferenceUtil.getLong(context, "scanner_last_scan_time", 0);

                // delay until the next scan is due
                long initDelay = Math.max(0, timeBetweenScans - (System.currentTimeMillis() - lastScan));

                // schedule a new alarm
                Intent scanReceiverIntent = new Intent(context.getApplicationContext(), ScanReceiver.class);
                scanReceiverIntent.setAction("prirelor.gmmp.filescanservice.auto_scan");

                scanIntent = PendingIntent.getBroadcast(context, 0, scanReceiverIntent, 0);
                // RTC does not wake the device, so an alarm that falls due while it sleeps is
                // delivered when it next wakes.
                alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + initDelay, timeBetweenScans, scanIntent);
            }

            scanFrequency = newTime;
        }
    }

    private void startScanService(Context ctx)
    {
        Intent i = new Intent(context.getApplicationContext(), FileScanService.class);
        i.setAction("prirelor.gmmp.filescanservice.auto_scan");
        // Marks this startup or mount scan with show_notification set to false.
        i.putExtra("show_notification", false);

        FileScanService.start(ctx, i);
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // Only media-mount broadcasts trigger a scan here.
        if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
            startScanService(ctx);
    }
}
