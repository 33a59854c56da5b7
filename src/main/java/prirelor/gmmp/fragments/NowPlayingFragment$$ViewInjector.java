/*
 * Binds the now-playing layout to NowPlayingFragment: inject finds four views by id and stores
 * them in the fragment's fields, and forwards touches on the metadata root and the touch area to
 * the fragment's handlers; reset nulls the fields when the view goes away.
 */
package prirelor.gmmp.fragments;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class NowPlayingFragment$$ViewInjector implements ButterKnife.Injector<NowPlayingFragment> {
    @Override
    public void inject(final ButterKnife.Finder finder, final NowPlayingFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.now_playing_album_art, "field 'm_AlbumArtView'");
        target.m_AlbumArtView = finder.castView(view, R.id.now_playing_album_art, "field 'm_AlbumArtView'");
        view = finder.findRequiredView(source, R.id.now_playing_crossfade_art, "field 'm_AlbumArtCrossfadeView'");
        target.m_AlbumArtCrossfadeView = finder.castView(view, R.id.now_playing_crossfade_art, "field 'm_AlbumArtCrossfadeView'");
        // m_AlbumArtParent is a plain View field, so no cast is needed.
        target.m_AlbumArtParent = finder.findRequiredView(source, R.id.now_playing_album_art_parent, "field 'm_AlbumArtParent'");
        view = finder.findRequiredView(source, R.id.now_playing_metadata_root, "field 'm_MetadataRoot' and method 'onMetadataTouch'");
        target.m_MetadataRoot = finder.castView(view, R.id.now_playing_metadata_root, "field 'm_MetadataRoot'");
        // The handler's return value tells the framework whether the touch was consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onMetadataTouch(v, event);
            }
        });
        // The touch area keeps no field; only its listener is attached.
        view = finder.findRequiredView(source, R.id.now_playing_touch_area, "method 'onGestureAreaTouch'");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onGestureAreaTouch(v, event);
            }
        });
    }

    /**
     * Touch listeners stay on the views; only the fields are cleared.
     */
    @Override
    public void reset(NowPlayingFragment target) {
        target.m_AlbumArtView = null;
        target.m_AlbumArtCrossfadeView = null;
        target.m_AlbumArtParent = null;
        target.m_MetadataRoot = null;
    }
}
