/*
 * Forwards a debounced click on a widget setup control button to
 * WidgetSetupActivity.onClickControlButton, handing over the clicked view as an ImageButton.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

class WidgetSetupControlButtonClickListenerThree extends DebouncingOnClickListener {

    final WidgetSetupActivity$$ViewInjector injector;
    final WidgetSetupActivity activity;
    final Finder finder;

    WidgetSetupControlButtonClickListenerThree(WidgetSetupActivity$$ViewInjector injector, WidgetSetupActivity activity, Finder finder) {
        this.injector = injector;
        this.activity = activity;
        this.finder = finder;
    }

    @Override
    public void doClick(View v) {
        // Finder.castParam casts the clicked view to the parameter type; the method names and
        // argument positions given to it describe this doClick-to-onClickControlButton link in its
        // error if the cast fails.
        activity.onClickControlButton((ImageButton) finder.castParam(v, "doClick", 0, "onClickControlButton", 0));
    }
}
