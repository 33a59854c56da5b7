/*
 * Launches LockscreenActivity while SelectionEvent.currentSelection() is 2, either when the screen
 * goes off or on an off-to-on change that lockscreen_always_on_top allows. Screen broadcasts keep
 * screenOn current, and an EventBus SelectionEvent of 2 tests the same condition; both paths go
 * through showLockscreen. After unregister() nulls context, showLockscreen does nothing.
 */
package prirelor.gmmp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.LockscreenActivity;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

public class LockscreenReceiver extends BroadcastReceiver {
    Context context;
    boolean screenOn;

    public void register(Context context) {
        // Assumes the screen is on at registration; the first SCREEN_OFF corrects it.
        screenOn = true;

        this.context = context;

        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));

        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);

        // A single call removes both filter registrations of this receiver.
        context.unregisterReceiver(this);

        context = null;
    }

    public void onEventMainThread(SelectionEvent event) {
        if (event.getSelection() == 2) {
            showLockscreen(2, false);
        }
    }

    private void showLockscreen(int playbackState, boolean startIfOff) {
        // startIfOff lifts the screen-off requirement, so the activity can start even while
        // screenOn is true.
        if (context != null && playbackState == 2 && (!screenOn || startIfOff)) {
            Intent intent = new Intent(context.getApplicationContext(), LockscreenActivity.class);

            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.logException("LockReceiver", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        boolean start;

        String type = intent.getAction();

        if (type != null && !type.equals("")) {
            if (type.equals(Intent.ACTION_SCREEN_ON)) {
                start = false;
                // Only a real off-to-on change reads the preference, so repeated SCREEN_ON
                // broadcasts never relaunch.
                if (!screenOn) {
                    start = PreferenceUtil.getBoolean(context, "lockscreen_always_on_top", true);
                }

                screenOn = true;
            } else if (type.equals(Intent.ACTION_SCREEN_OFF)) {
                // With screenOn now false, showLockscreen launches whenever the current selection
                // is 2.
                screenOn = false;
                start = false;
            } else {
                start = false;
            }

            showLockscreen(SelectionEvent.currentSelection(), start);
        }
    }
}
