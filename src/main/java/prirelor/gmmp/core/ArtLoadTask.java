/*
 * Builds small and large Glide bitmap requests for a track's stored album art and hands them, with
 * the two RemoteViews, to the service's setAlbumArt. It then sends an empty message 0 to the
 * service handler. Failures in either stage are logged under the "MusicService" tag rather than
 * thrown, so run reaches the final message in every case.
 */
package prirelor.gmmp.core;

import android.widget.RemoteViews;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.Logger;

class ArtLoadTask implements Runnable {
    final MusicService service;
    final TrackItem source;
    final RemoteViews smallView;
    final RemoteViews largeView;

    ArtLoadTask(MusicService service, TrackItem source, RemoteViews smallView, RemoteViews largeView) {
        this.service = service;
        this.source = source;
        this.smallView = smallView;
        this.largeView = largeView;
    }

    @Override
    public void run() {
        // Both requests are null when the art has no raw key or building them throws.
        // setAlbumArt then receives nulls.
        FutureTarget<Bitmap> smallArtRequest;
        FutureTarget<Bitmap> largeArtRequest;
        try {
            String artPath = AlbumArtFinder.getStoredAlbumArtPath(service, source);
            // The large target is 256 dp converted to pixels for this device, so its pixel size
            // depends on screen density. The small target is a fixed 100 by 100 pixels.
            int albumArtSize = DeviceUtils.dpToPx(service, 256);
            ArtSource art = new ArtSource(service, artPath, source);
            if (art.getRawKey() != null) {
                smallArtRequest = Glide.with(service).load(art).asBitmap().into(100, 100);
                largeArtRequest = Glide.with(service).load(art).asBitmap().centerCrop().into(albumArtSize, albumArtSize);
            } else
                largeArtRequest = smallArtRequest = null;
        } catch (Throwable t) {
            // Throwable rather than Exception is caught, so errors raised while resolving the path
            // or building the requests also fall back to null requests.
            Logger.error("MusicService", t);
            largeArtRequest = smallArtRequest = null;
        }

        try {
            service.setAlbumArt(smallView, largeView, smallArtRequest, largeArtRequest);
        } catch (Exception e) {
            Logger.error("MusicService", e.getMessage(), e);
        }
        // Sent even when setAlbumArt threw, so the notification is always refreshed.
        service.handler.sendEmptyMessage(0);
    }
}
