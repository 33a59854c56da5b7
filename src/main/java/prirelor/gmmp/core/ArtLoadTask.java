package prirelor.gmmp.core;

import android.widget.RemoteViews;

import com.a.a.i_2;
import com.a.a.h.a_2;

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
        // updateNotification then receives nulls.
        a_2 smallArtRequest;
        a_2 largeArtRequest;
        try {
            String artPath = AlbumArtFinder.getStoredAlbumArtPath(service, source);
            // 256 dp converted to pixels for the large request.
            int albumArtSize = DeviceUtils.dpToPx(service, 256);
            ArtSource art = new ArtSource(service, artPath, source);
            if (art.getRawKey() != null) {
                smallArtRequest = i_2.b(service).a(art).j().c(100, 100);
                largeArtRequest = i_2.b(service).a(art).j().a().c(albumArtSize, albumArtSize);
            } else
                largeArtRequest = smallArtRequest = null;
        } catch (Throwable t) {
            Logger.error("MusicService", t);
            largeArtRequest = smallArtRequest = null;
        }

        try {
            service.updateNotification(smallView, largeView, smallArtRequest, largeArtRequest);
        } catch (Exception e) {
            Logger.error("MusicService", e.getMessage(), e);
        }
        // Sent even when updateNotification threw, so the notification is always refreshed.
        service.handler.sendEmptyMessage(0);
    }
}
