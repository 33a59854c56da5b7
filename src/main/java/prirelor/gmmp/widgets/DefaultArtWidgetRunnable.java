/*
 * Queued instead of AlbumArtWidgetRunnable when no track metadata could be read: it sets the
 * default cover and pushes the views unless the service has shut down.
 */
package prirelor.gmmp.widgets;

import android.widget.RemoteViews;

import prirelor.gmmp.classic.R;

class DefaultArtWidgetRunnable implements Runnable {

    final WidgetUpdateRunnable owner;
    final RemoteViews views;
    final int appWidgetId;

    DefaultArtWidgetRunnable(WidgetUpdateRunnable owner, RemoteViews views, int appWidgetId) {
        this.owner = owner;
        this.views = views;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void run() {
        views.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
        // This push is the only one these views get, because WidgetUpdateRunnable skips its own
        // push in this case.
        if (!owner.service.shutdown) {
            owner.appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
