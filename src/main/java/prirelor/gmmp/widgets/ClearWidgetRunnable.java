/*
 * Blanks every listed widget for the state where there is nothing to show. It rebuilds each
 * widget's views, sets the play button icon, empties the four text lines and sets the album art to
 * a transparent resource. It then pushes the result unless the service has shut down.
 */
package prirelor.gmmp.widgets;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import prirelor.gmmp.classic.R;

class ClearWidgetRunnable implements Runnable {

    final WidgetUpdateService service;
    final int[] appWidgetIds;
    final int flags;
    final AppWidgetManager appWidgetManager;

    ClearWidgetRunnable(WidgetUpdateService service, int[] appWidgetIds, int flags,
                        AppWidgetManager appWidgetManager) {
        this.service = service;
        this.appWidgetIds = appWidgetIds;
        this.flags = flags;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        // Resetting the key makes the next WidgetUpdateRunnable treat any non-null art key as new
        // and start a fresh Glide load.
        service.cacheKey = null;

        for (int nextId : appWidgetIds) {
            // A null result skips that widget, so it is neither cleared nor pushed.
            RemoteViews remoteView = service.buildRemoteViews(nextId, service.getApplicationContext(), flags);

            if (remoteView != null) {
                // Only widgets with a registered play button get an icon. getButtonIcon(true, ...)
                // matches what WidgetUpdateRunnable passes when nothing is playing.
                if (service.playButtonIds.containsKey(nextId)) {
                    remoteView.setImageViewResource(service.playButtonIds.get(nextId), service.getButtonIcon(true, nextId));
                }

                // Set empty text
                remoteView.setTextViewText(R.id.widget_line_1, "");
                remoteView.setTextViewText(R.id.widget_line_2, "");
                remoteView.setTextViewText(R.id.widget_line_3, "");
                remoteView.setTextViewText(R.id.widget_line_4, "");

                // Clear the album art with a transparent resource
                remoteView.setImageViewResource(R.id.widget_album_art, R.color.transparent);

                // The shutdown flag is checked per widget, so a shutdown partway through stops the
                // remaining pushes.
                if (!service.shutdown) {
                    appWidgetManager.updateAppWidget(nextId, remoteView);
                }
            }
        }
    }
}
