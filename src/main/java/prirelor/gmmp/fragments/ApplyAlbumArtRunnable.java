/*
 * Shows a loaded album art source in the now-playing fragment's art view. While the fragment is
 * active it crossfades over 500 ms; otherwise it resets both views' alpha and loads the art
 * directly with Glide.
 */
package prirelor.gmmp.fragments;

import com.bumptech.glide.Glide;

import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.util.AnimationUtils;

class ApplyAlbumArtRunnable implements Runnable {
    final ArtSource albumArt;
    final NowPlayingFragment fragment;

    ApplyAlbumArtRunnable(NowPlayingFragment nowPlayingFragment, ArtSource artSource) {
        this.fragment = nowPlayingFragment;
        this.albumArt = artSource;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Skips when the art view is gone or the fragment is not attached, since Glide and the
        // views need a live fragment.
        if (this.fragment.m_AlbumArtView == null || !this.fragment.isAdded() || this.fragment.isDetached()) {
            return;
        }
        if (this.fragment.isActive) {
            AnimationUtils.crossfade(this.fragment, this.fragment.m_AlbumArtView, this.fragment.m_AlbumArtCrossfadeView, this.albumArt, 500);
            return;
        }
        this.fragment.m_AlbumArtView.setAlpha(1.0f);
        this.fragment.m_AlbumArtCrossfadeView.setAlpha(0.0f);
        Glide.with(this.fragment).load(this.albumArt).into(this.fragment.m_AlbumArtView);
    }
}
