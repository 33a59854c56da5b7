/*
 * When run, refreshes the widgets with the current song event.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.events.SongEvent;

class ServiceReadyTask implements Runnable {

    final WidgetServiceConnection connection;

    ServiceReadyTask(WidgetServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // The connection's service is read only when the task runs, so it must be set by then.
        connection.service.refreshWidgets(SongEvent.get());
    }
}
