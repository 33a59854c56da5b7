/*
 * Pauses playback when a call rings or goes off-hook. After the call ends, if the user preference
 * allows, it schedules a delayed PLAY broadcast through the AlarmManager. start must run first: it
 * stores the context, registers the preference listener, reads resumeOnCallEnd, subscribes to call
 * state and registers on EventBus. stop undoes each step, cancels any pending alarm and clears the
 * context. The pausedByCall flag links the two phases of a call, and every call state is also
 * re-posted on EventBus as a CodeHolder.
 */
package prirelor.gmmp.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import prirelor.gmmp.events.CodeHolder;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.ReloadEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.StartTimeEvent;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class PhoneCallListener extends PhoneStateListener {
    private static final String TAG = "PhoneCallListener";

    /**
     * PhoneCallPrefListener holds this instance and writes resumeOnCallEnd whenever the preference
     * changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    Context context;
    boolean resumeOnCallEnd;
    boolean pausedByCall;
    /**
     * This is non-null exactly while a resume alarm is pending, and scheduleResumeAlarm does
     * nothing while it is set.
     */
    PendingIntent resumeIntent;

    public PhoneCallListener() {
        this.prefListener = new PhoneCallPrefListener(PhoneCallListener.this);
        this.pausedByCall = false;
    }

    public void start(Context context) {
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        resumeOnCallEnd = prefs.getBoolean("gen_resume_playback_callend2", false);

        Logger.d(TAG, "Listening for incoming calls");
        // A missing phone-state permission only logs an error. The EventBus registration below
        // still happens.
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                Logger.d(TAG, "Telephony is null");
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "Failed to listen for incoming calls. Do not block READ_PHONE_STATE and expect everything to work correctly");
        }

        // Registering makes onEvent(ReloadEvent) receive reload events.
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        Logger.info(TAG, "Stop listening for incoming calls");
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "Failed to listen for incoming calls. Do not block READ_PHONE_STATE and expect everything to work correctly");
        }

        PreferenceUtil.unregisterListener(context, prefListener);
        prefListener = null;
        // The alarm must be cancelled before the context is cleared, because cancelResumeAlarm
        // needs the context to reach AlarmManager.
        cancelResumeAlarm();
        context = null;
    }

    public void cancelResumeAlarm() {
        if (resumeIntent != null) {
            Logger.info(TAG, "stopping resume alarm");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            am.cancel(resumeIntent);
            resumeIntent = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String ignored) {
        Logger.d(TAG, "Call state changed: " + state + ". Resume on callend: " + resumeOnCallEnd);

        // Playback counts as running only when the current selection equals 2.
        boolean is_playing = SelectionEvent.currentSelection() == 2;

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK: // fall-through
            case TelephonyManager.CALL_STATE_RINGING: {
                // diff is the current time in ms minus the value StartTimeEvent reports. If that
                // value is 1500 ms before now, diff is 1500, which is under 2000, so the pause is
                // sent even when nothing is playing yet.
                long diff = Calendar.getInstance().getTimeInMillis() - StartTimeEvent.elapsedTime();

                if (is_playing || diff < 2000) {
                    ObjectEvent.post(2);
                    pausedByCall = true;
                    cancelResumeAlarm(); // Stop currently running resume alarm
                }
                break;
            }
            case TelephonyManager.CALL_STATE_IDLE: {
                // Resume only if this listener caused the pause, the preference is on and playback
                // has not already restarted. The cancel comes first because scheduling does
                // nothing while an intent is still held.
                if (pausedByCall && resumeOnCallEnd && !is_playing) {
                    cancelResumeAlarm(); // Stop currently running resume alarm
                    scheduleResumeAlarm();
                }
                // The flag is cleared on every idle state, so a pause is never resumed by a later
                // call.
                pausedByCall = false;
                break;
            }
        }

        // This is posted for every call state, including states the switch ignores.
        EventBus.getDefault().post(new CodeHolder(state));
    }

    private void scheduleResumeAlarm() {
        if (resumeIntent == null) {
            Logger.info(TAG, "starting resume alarm");
            Intent intent = new Intent();

            intent.setAction("prirelor.gmmp.classic.command.PLAY");

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent for this
            // action rather than creating a new one.
            resumeIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            CompatibilityUtil.scheduleExactAlarm(context, 5000, resumeIntent);
        }
    }

    /*
        Events
     */
    public void onEvent(ReloadEvent ignored) {
        // A reload forgets the call pause, so the next idle state schedules no resume.
        pausedByCall = false;
    }
}
