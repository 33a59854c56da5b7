/*
 * Sets the album-art image on one widget's RemoteViews and pushes the views to the widget host. It
 * first reuses the bitmap cached on the shared service. Otherwise it waits on the Glide future and
 * caches the result there. If neither gives a bitmap, it shows the default cover.
 */
package prirelor.gmmp.widgets;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.Logger;

class AlbumArtWidgetRunnable implements Runnable {

    final WidgetUpdateRunnable owner;
    final RemoteViews views;
    /**
     * Glide load started by WidgetUpdateRunnable; it is null when the art key was unchanged or
     * there is no art key.
     */
    final com.bumptech.glide.request.FutureTarget<Bitmap> artFuture;
    final int appWidgetId;

    AlbumArtWidgetRunnable(WidgetUpdateRunnable owner, RemoteViews views,
                           com.bumptech.glide.request.FutureTarget<Bitmap> artFuture, int appWidgetId) {

        this.owner = owner;
        this.views = views;
        this.artFuture = artFuture;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void run() {
        try {
            // Once one runnable has stored a bitmap on the service, the other widgets' runnables
            // for the same track skip the load.
            if (owner.service.albumArt != null) {
                views.setImageViewBitmap(R.id.widget_album_art, owner.service.albumArt);
            } else {
                if (artFuture != null) {
                    // get() blocks this worker until Glide finishes. Storing the result on the
                    // service lets the later runnables reuse it.
                    owner.service.albumArt = artFuture.get();
                    if (owner.service.albumArt != null) {
                        views.setImageViewBitmap(R.id.widget_album_art, owner.service.albumArt);
                    }
                }
            }
        } catch (Throwable t) {
            // A failed or interrupted load is only logged, and the default-cover check below still
            // runs.
            Logger.logError("WidgetUpdateService", t);
        }

        // No image to set, set default
        if (owner.service.albumArt == null) {
            views.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
        }

        // Once the service is marked shut down, the views are no longer pushed.
        if (!owner.service.shutdown) {
            owner.appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
