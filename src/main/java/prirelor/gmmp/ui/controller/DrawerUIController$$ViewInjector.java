/*
 * Binds the controller's view fields from the inflated layout and attaches the mini-player
 * listeners; reset clears the same fields afterwards. inject finds each required view by resource
 * id, casts it to the field's declared type and stores it on the target. For the mini control area
 * and the play/pause button, it keeps the found view so it can attach a touch or click listener
 * that holds both this injector and the target. The next and previous buttons are looked up as
 * optional, so they get listeners only when the layout contains them.
 */
package prirelor.gmmp.ui.controller;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import prirelor.gmmp.classic.R;

/**
 * Inject views for the DrawerUIController.
 */
public class DrawerUIController$$ViewInjector implements ButterKnife.Injector<DrawerUIController> {
  /**
   * findRequiredView throws when the id is missing from the source layout, so every required id
   * here must exist in activity_mat_main. The quoted field name in each call only labels the
   * binding in that error.
   */
  @Override
  public void inject(ButterKnife.Finder finder, DrawerUIController target, Object source) {
    // Drawer
    target.m_DrawerLayout =
        (DrawerLayout) finder.castView(finder.findRequiredView(source,
            R.id.gm_drawer, "field 'm_DrawerLayout'"), R.id.gm_drawer, "field 'm_DrawerLayout'");
    target.m_DrawerList =
        (ScrollView) finder.castView(finder.findRequiredView(source,
            R.id.left_drawer, "field 'm_DrawerList'"), R.id.left_drawer, "field 'm_DrawerList'");
    target.m_SlidingUpLayout =
        (SlidingUpPanelLayout) finder.castView(finder.findRequiredView(source,
            R.id.sliding_layout, "field 'm_SlidingUpLayout'"), R.id.sliding_layout,
            "field 'm_SlidingUpLayout'");
    target.m_NowPlayingView =
        (FrameLayout) finder.castView(finder.findRequiredView(source,
            R.id.now_playing_fragment_holder, "field 'm_NowPlayingView'"), R.id.now_playing_fragment_holder,
            "field 'm_NowPlayingView'");
    target.m_Toolbar =
        (Toolbar) finder.castView(finder.findRequiredView(source,
            R.id.gm_toolbar, "field 'm_Toolbar'"), R.id.gm_toolbar, "field 'm_Toolbar'");
    target.m_DrawerListContainer =
        (LinearLayout) finder.castView(finder.findRequiredView(source,
            R.id.drawer_items_list, "field 'm_DrawerListContainer'"), R.id.drawer_items_list,
            "field 'm_DrawerListContainer'");
    // MiniControls
    View view = finder.findRequiredView(source, R.id.mini_media_controls,
        "field 'm_MiniControlView' and method 'onGestureAreaTouch'");
    // The same view object is cast into the field and given the touch listener, so the gesture
    // handling is always attached to the view stored in m_MiniControlView.
    target.m_MiniControlView = (RelativeLayout) finder.castView(view, R.id.mini_media_controls,
        "field 'm_MiniControlView'");
    // The lookup description above names onGestureAreaTouch as the method this touch listener
    // serves.
    view.setOnTouchListener(new GestureAreaTouchListener(this, target));
    view = finder.findRequiredView(source, R.id.mini_play_pause_button,
        "field 'm_PlayPauseButton' and method 'onClickMiniPlayPause'");
    target.m_PlayPauseButton =
        (ImageButton) finder.castView(view, R.id.mini_play_pause_button, "field 'm_PlayPauseButton'");
    // The click listener gets the same view that was just stored in m_PlayPauseButton.
    view.setOnClickListener(new MiniPlayPauseClickListener(this, target));
    target.m_MiniAlbumArtButton =
        (ImageView) finder.castView(finder.findRequiredView(source,
                R.id.mini_album_art, "field 'm_MiniAlbumArtButton'"), R.id.mini_album_art,
            "field 'm_MiniAlbumArtButton'");
    target.m_MiniAlbumArtCrossfadeButton =
        (ImageView) finder.castView(finder.findRequiredView(source,
                R.id.mini_album_art_crossfade, "field 'm_MiniAlbumArtCrossfadeButton'"),
            R.id.mini_album_art_crossfade, "field 'm_MiniAlbumArtCrossfadeButton'");
    target.m_MiniTrackText =
        (TextView) finder.castView(finder.findRequiredView(source,
            R.id.mini_track_text, "field 'm_MiniTrackText'"), R.id.mini_track_text,
            "field 'm_MiniTrackText'");
    target.m_MiniArtistAlbumText =
        (TextView) finder.castView(finder.findRequiredView(source,
            R.id.mini_artist_album_text, "field 'm_MiniArtistAlbumText'"), R.id.mini_artist_album_text,
            "field 'm_MiniArtistAlbumText'");
    // findOptionalView returns null when the layout has no such id, so layouts without next or
    // previous buttons still inject, and the null check skips their listeners.
    view = finder.findOptionalView(source, R.id.mini_next_button, null);
    if (view != null) {
      view.setOnClickListener(new MiniNextClickListener(this, target));
    }
    view = finder.findOptionalView(source, R.id.mini_prev_button, null);
    if (view != null) {
      view.setOnClickListener(new MiniPreviousClickListener(this, target));
    }
  }

  /**
   * Nulls exactly the twelve fields that inject assigns, so the controller keeps no view
   * references after teardown; any field added to inject needs a matching line here. Listeners
   * already set on the views are not removed.
   */
  @Override
  public void reset(DrawerUIController target) {
    // Drawer
    target.m_DrawerLayout = null;
    target.m_DrawerList = null;
    target.m_SlidingUpLayout = null;
    target.m_NowPlayingView = null;
    target.m_Toolbar = null;
    target.m_DrawerListContainer = null;
    // MiniControls
    target.m_MiniControlView = null;
    target.m_PlayPauseButton = null;
    target.m_MiniAlbumArtButton = null;
    target.m_MiniAlbumArtCrossfadeButton = null;
    target.m_MiniTrackText = null;
    target.m_MiniArtistAlbumText = null;
  }
}
