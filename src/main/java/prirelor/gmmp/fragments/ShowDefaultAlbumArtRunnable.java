/*
 * Shows the default album cover when the fragment's showDefaultCover flag is set, making the art
 * view visible. It crossfades to the cover while active and loads it directly otherwise; without
 * the flag it refreshes the album art instead.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import com.bumptech.glide.Glide;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.AnimationUtils;

class ShowDefaultAlbumArtRunnable implements Runnable {
    final NowPlayingFragment fragment;

    ShowDefaultAlbumArtRunnable(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Returns early when the art view is gone or the fragment is not attached, so neither
        // Glide nor refreshAlbumArt runs on a detached fragment.
        if (this.fragment.m_AlbumArtView == null || !this.fragment.isAdded() || this.fragment.isDetached()) {
            return;
        }
        if (this.fragment.showDefaultCover) {
            this.fragment.m_AlbumArtView.setVisibility(View.VISIBLE);
            if (this.fragment.isActive) {
                AnimationUtils.crossfade(this.fragment, this.fragment.m_AlbumArtView, this.fragment.m_AlbumArtCrossfadeView, Integer.valueOf(R.drawable.ic_np_default_album_cover), 500);
                return;
            }
            this.fragment.m_AlbumArtView.setAlpha(1.0f);
            this.fragment.m_AlbumArtCrossfadeView.setAlpha(0.0f);
            Glide.with(this.fragment).load(Integer.valueOf(R.drawable.ic_np_default_album_cover)).into(this.fragment.m_AlbumArtView);
            return;
        }
        this.fragment.refreshAlbumArt();
    }
}
