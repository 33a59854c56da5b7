/*
 * Converts a smart playlist cursor into a track list and inserts it into the music service at the
 * clicked position. It then posts a toast naming the title, if the presenter still has an
 * activity.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.database.Cursor;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

class SmartPlayRunnable implements Runnable {
    final Cursor cursor;
    final int position;
    final MusicService service;
    final SmartPresenter presenter;
    final String title;

    SmartPlayRunnable(SmartPresenter presenter, Cursor cursor, int position, MusicService service, String title) {
        this.presenter = presenter;
        this.cursor = cursor;
        this.position = position;
        this.service = service;
        this.title = title;
    }

    @Override
    public void run() {
        ArrayList list = this.presenter.cursorToTracks(this.cursor);
        int pos = this.position;
        // A position past the end is clamped to the last track and logged. With 5 tracks, position
        // 7 becomes 4, and an empty list yields -1.
        if (pos >= list.size()) {
            pos = list.size() - 1;
            Logger.error("SmartPresenter", "Position is greater than track count");
        }
        this.service.insertList(list, pos);
        Activity activity = this.presenter.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SmartPlayToastRunnable(this, activity));
        }
    }
}
