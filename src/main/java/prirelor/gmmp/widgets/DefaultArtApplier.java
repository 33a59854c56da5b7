/*
 * Sets the default album cover on one widget's views and pushes them; WidgetUpdateTask queues it
 * when there is no track filename, so no art lookup is done.
 */
package prirelor.gmmp.widgets;

import android.widget.RemoteViews;

import prirelor.gmmp.classic.R;

class DefaultArtApplier
    implements Runnable
{
    final WidgetUpdateTask updater;
    final RemoteViews views;
    final int widgetId;

    DefaultArtApplier(WidgetUpdateTask updater, RemoteViews views, int widgetId)
    {
        this.updater = updater;
        this.views = views;
        this.widgetId = widgetId;
    }

    @Override
    public void run()
    {
        views.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
        updater.widgetManager.updateAppWidget(widgetId, views);
    }
}
