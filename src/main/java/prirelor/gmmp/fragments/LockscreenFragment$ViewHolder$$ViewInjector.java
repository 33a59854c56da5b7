/*
 * Binds the lockscreen holder's unlock button and its two now-playing background image views from
 * a view, and nulls them on reset. The holder's constructor triggers inject through
 * ButterKnife.inject, and LockscreenFragment's ButterKnife.reset call on the holder in
 * onDestroyView runs reset.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class LockscreenFragment$ViewHolder$$ViewInjector implements Injector<LockscreenFragment$ViewHolder> {
    @Override
    public void inject(Finder finder, LockscreenFragment$ViewHolder target, Object source) {
        // Each lookup fails through ButterKnife if the id is missing or the view has another type.
        target.unlockButton = ((ImageButton)finder.castView((View)finder.findRequiredView(source, R.id.lockscreen_unlock_button, "field 'unlockButton'"), R.id.lockscreen_unlock_button, "field 'unlockButton'"));
        target.background = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.now_playing_background, "field 'background'"), R.id.now_playing_background, "field 'background'"));
        target.crossfadeBackground = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.now_playing_background_crossfade, "field 'crossfadeBackground'"), R.id.now_playing_background_crossfade, "field 'crossfadeBackground'"));
    }

    @Override
    public void reset(LockscreenFragment$ViewHolder target) {
        target.unlockButton = null;
        target.background = null;
        target.crossfadeBackground = null;
    }
}
