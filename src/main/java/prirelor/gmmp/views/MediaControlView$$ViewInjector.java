/*
 * Binds MediaControlView's widgets and button handlers from a view hierarchy. The typed inject
 * casts each required view into the target's fields and attaches click and long-click listener
 * objects built from this injector and the target. The seek back and forward views are optional,
 * and the skip buttons only get listeners. reset clears the six stored fields, which
 * MediaControlView triggers through ButterKnife.reset during tearDown.
 */
package prirelor.gmmp.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class MediaControlView$$ViewInjector implements Injector {
    /**
     * Entry points called by ButterKnife with untyped arguments; they cast target and delegate to
     * the typed overloads.
     */
    @Override // butterknife.ButterKnife.Injector
    public void inject(Finder finder, Object target, Object source) {
        inject(finder, (MediaControlView) target, source);
    }

    @Override // butterknife.ButterKnife.Injector
    public void reset(Object target) {
        reset((MediaControlView) target);
    }

    public void inject(Finder finder, final MediaControlView target, Object source) {
        // The description string passed to findRequiredView names the field or methods in the
        // error ButterKnife raises when the id is absent from source.
        target.m_CurrentTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.media_controls_current_time, "field 'm_CurrentTime'"), R.id.media_controls_current_time, "field 'm_CurrentTime'");
        target.m_TotalTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.media_controls_total_time, "field 'm_TotalTime'"), R.id.media_controls_total_time, "field 'm_TotalTime'");
        // Play/pause is looked up once and reused for the cast, the click listener and the
        // long-click listener.
        View view = (View) finder.findRequiredView(source, R.id.media_controls_playpause, "field 'm_PlayPauseButton', method 'onClickPlayPause', and method 'onLongClickPlayPause'");
        target.m_PlayPauseButton = (ImageButton) finder.castView(view, R.id.media_controls_playpause, "field 'm_PlayPauseButton'");
        view.setOnClickListener(new PlayPauseClickListener(this, target));
        view.setOnLongClickListener(new PlayPauseLongClickListener(this, target));
        View view2 = (View) finder.findRequiredView(source, R.id.media_controls_repeat, "field 'm_RepeatButton' and method 'onClickRepeat'");
        target.m_RepeatButton = (ImageButton) finder.castView(view2, R.id.media_controls_repeat, "field 'm_RepeatButton'");
        view2.setOnClickListener(new RepeatClickListener(this, target));
        View view3 = (View) finder.findRequiredView(source, R.id.media_controls_shuffle, "field 'm_ShuffleButton', method 'onClickShuffle', and method 'onLongClickShuffle'");
        target.m_ShuffleButton = (ImageButton) finder.castView(view3, R.id.media_controls_shuffle, "field 'm_ShuffleButton'");
        view3.setOnClickListener(new ShuffleClickListener(this, target));
        view3.setOnLongClickListener(new ShuffleLongClickListener(this, target));
        target.m_SeekBar = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.media_controls_seek_bar, "field 'm_SeekBar'"), R.id.media_controls_seek_bar, "field 'm_SeekBar'");
        // Null when the inflated layout has no such view, in which case no listener is set and no
        // error is raised; MediaControlView chooses between two layouts by its seek-button
        // preference.
        View view4 = (View) finder.findOptionalView(source, R.id.media_controls_seek_back, null);
        if (view4 != null) {
            view4.setOnClickListener(new SeekBackClickListener(this, target));
        }
        View view5 = (View) finder.findOptionalView(source, R.id.media_controls_seek_forward, null);
        if (view5 != null) {
            view5.setOnClickListener(new SeekForwardClickListener(this, target));
        }
        // Skip buttons are required but are not stored in any target field.
        View view6 = (View) finder.findRequiredView(source, R.id.media_controls_skip_back, "method 'onClickSkipBack' and method 'onLongClickSkipBack'");
        view6.setOnClickListener(new SkipBackClickListener(this, target));
        view6.setOnLongClickListener(new LongClickSkipBackListener(this, target));
        View view7 = (View) finder.findRequiredView(source, R.id.media_controls_skip_forward, "method 'onClickSkipForward' and method 'onLongClickSkipForward'");
        view7.setOnClickListener(new SkipForwardClickListener(this, target));
        view7.setOnLongClickListener(new SkipForwardLongClickListener(this, target));
    }

    /**
     * Listeners set by inject stay on the views; only the field references are cleared.
     */
    public void reset(MediaControlView target) {
        target.m_CurrentTime = null;
        target.m_TotalTime = null;
        target.m_PlayPauseButton = null;
        target.m_RepeatButton = null;
        target.m_ShuffleButton = null;
        target.m_SeekBar = null;
    }
}
