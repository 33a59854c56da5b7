/*
 * Keeps the sliding now playing panel and the rest of the drawer UI in step. While the panel
 * moves, it fades between the now playing view and the mini controls. On expand, it hides the
 * current library fragment, remembers its id, and makes now playing the current fragment. On
 * collapse, it hides the now playing view and gives the drawer indicator back.
 */
package prirelor.gmmp.ui.controller;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import prirelor.gmmp.util.Logger;

class DrawerPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    final DrawerUIController controller;

    DrawerPanelSlideListener(DrawerUIController controller) {
        this.controller = controller;
    }

    // Cross-fades the now playing view and the mini controls while the panel slides
    @Override
    public void onPanelSlide(View view, float f) {
        // Over the first half of the slide the two alphas swap linearly; for example, f = 0.25
        // gives now playing 0.5 and mini controls 0.5. Past 0.5 the swap is complete.
        if (f <= 0.5f) {
            this.controller.m_NowPlayingView.setAlpha(2.0f * f);
            this.controller.m_MiniControlView.setAlpha(1.0f - (2.0f * f));
        } else {
            this.controller.m_NowPlayingView.setAlpha(1.0f);
            this.controller.m_MiniControlView.setAlpha(0.0f);
        }
        // 0 is View.VISIBLE. Each view is shown again as soon as the slide leaves the end where
        // the expand or collapse callback set it INVISIBLE.
        if (this.controller.m_NowPlayingView.getVisibility() != 0 && f > 0.0f) {
            this.controller.m_NowPlayingView.setVisibility(View.VISIBLE);
        }
        if (this.controller.m_MiniControlView.getVisibility() != 0 && f < 1.0f) {
            this.controller.m_MiniControlView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelExpanded(View view) {
        try {
            this.controller.m_MiniControlView.setVisibility(View.INVISIBLE);
            // Only a fragment other than now playing is hidden. Its id is kept so that
            // DrawerClickListener can switch back to it.
            if (!(this.controller.currentFragment == null || this.controller.currentFragment == this.controller.nowPlayingFragment)) {
                FragmentTransaction transaction = this.controller.getFragmentManager().beginTransaction();
                transaction.hide(this.controller.currentFragment);
                transaction.commit();
                this.controller.lastFragmentId = this.controller.currentFragmentId;
            }
            // -1 marks now playing as the current screen, and is never stored into lastFragmentId
            // because now playing is excluded above.
            this.controller.currentFragmentId = -1;
            this.controller.currentFragment = this.controller.nowPlayingFragment;
            this.controller.nowPlayingFragment.onFragmentShown();
            this.controller.closeDrawerAndRefresh();
        } catch (Exception e) {
            // A failure partway through is only logged, so the fields may be left partly updated.
            Logger.logException("DrawerUIControl", e);
        }
    }

    @Override
    public void onPanelCollapsed(View view) {
        // Guarded against a null now playing view, in which case the collapse changes nothing.
        if (this.controller.m_NowPlayingView != null) {
            this.controller.m_NowPlayingView.setVisibility(View.INVISIBLE);
            this.controller.drawerToggle.setDrawerIndicatorEnabled(true);
            this.controller.nowPlayingFragment.onFragmentHidden();
        }
    }

    @Override
    public void onPanelAnchored(View view) {
    }

    @Override
    public void onPanelHidden(View view) {
    }
}
