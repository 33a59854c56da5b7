/*
 * Posted only by a connection made for WidgetUpdateService; it redraws every widget with
 * SongEvent's current song.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.events.SongEvent;

class RefreshRunnable implements Runnable {

    final WidgetServiceConnection connection;

    RefreshRunnable(WidgetServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.service2.refreshWidgets(SongEvent.get());
    }
}
