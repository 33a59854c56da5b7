/*
 * Replaces the now-playing album art with the clear-art drawable. It crossfades when the fragment
 * is active and otherwise snaps to it with Glide.
 */
package prirelor.gmmp.fragments;

import com.bumptech.glide.Glide;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.AnimationUtils;

class ClearAlbumArtRunnable implements Runnable {
    final NowPlayingFragment fragment;

    ClearAlbumArtRunnable(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Unlike the apply and default-art runnables, this checks only that the art view exists,
        // not that the fragment is still added.
        if (this.fragment.m_AlbumArtView != null) {
            if (this.fragment.isActive) {
                AnimationUtils.crossfade(this.fragment, this.fragment.m_AlbumArtView, this.fragment.m_AlbumArtCrossfadeView, Integer.valueOf(R.drawable.ic_clear_album_art), 500);
                return;
            }
            this.fragment.m_AlbumArtView.setAlpha(1.0f);
            this.fragment.m_AlbumArtCrossfadeView.setAlpha(0.0f);
            Glide.with(this.fragment).load(Integer.valueOf(R.drawable.ic_clear_album_art)).into(this.fragment.m_AlbumArtView);
        }
    }
}
