/*
 * Shows a short toast built from the playing_toast format string and the title. Then, only when
 * lib_return_to_now_playing is true (false when unset), it asks ViewUtil to show the now playing
 * screen for NowPlayingFragment.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.widget.Toast;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

class SmartPlayToastRunnable implements Runnable {
    final Activity activity;
    final SmartPlayRunnable playTask;

    SmartPlayToastRunnable(SmartPlayRunnable playTask, Activity activity) {
        this.playTask = playTask;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The format string receives the title as its only argument.
        Toast.makeText(this.activity.getApplicationContext(), String.format(this.activity.getString(R.string.playing_toast), new Object[]{this.playTask.title}), Toast.LENGTH_SHORT).show();
        if (PreferenceUtil.getBoolean(this.activity, "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(this.activity, NowPlayingFragment.class);
        }
    }
}
