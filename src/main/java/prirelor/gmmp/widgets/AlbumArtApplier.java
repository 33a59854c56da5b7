/*
 * Fills the album art image of one widget's views and then pushes those views to the widget
 * manager; WidgetUpdateTask queues one per widget after it has set the text. The bitmap is cached
 * on the shared WidgetUpdater, so the first applier to finish the Glide future stores it and later
 * ones reuse it. A missing or failed load ends with the default cover.
 */
package prirelor.gmmp.widgets;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.FutureTarget;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.Logger;

class AlbumArtApplier
    implements Runnable
{
    final WidgetUpdateTask updater;
    final RemoteViews views;
    final FutureTarget<Bitmap> artFuture;
    final int widgetId;

    AlbumArtApplier(WidgetUpdateTask updater, RemoteViews views, FutureTarget<Bitmap> artFuture, int widgetId)
    {
        this.updater = updater;
        this.views = views;
        this.artFuture = artFuture;
        this.widgetId = widgetId;
    }

    @Override
    public void run()
    {
        try
        {
            if (updater.provider.albumArt != null)
            {
                views.setImageViewBitmap(R.id.widget_album_art, updater.provider.albumArt);
            }
            else if (artFuture != null)
            {
                // get() blocks until the Glide load finishes or fails; a failure jumps to the
                // catch and leaves the cache null, so the fallback below applies.
                updater.provider.albumArt = artFuture.get();

                if (updater.provider.albumArt != null)
                {
                    views.setImageViewBitmap(R.id.widget_album_art, updater.provider.albumArt);
                }
            }
        }
        catch (Throwable e)
        {
            Logger.logException("WidgetUpdateService", e);
        }

        if (updater.provider.albumArt == null)
        {
            views.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
        }

        updater.widgetManager.updateAppWidget(widgetId, views);
    }
}
