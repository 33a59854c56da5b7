/*
 * Binds the what's-new screen's two buttons to click listeners for onClickOkay and onClickRate;
 * findRequiredView puts the method description in its failure message when a button is missing,
 * and reset has nothing to clear.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class WhatsNewActivity$$ViewInjector implements ButterKnife.Injector<WhatsNewActivity> {
  @Override public void inject(ButterKnife.Finder finder, WhatsNewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.whats_new_okay_button, "method 'onClickOkay'");
    view.setOnClickListener(
      new WhatsNewOkayClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.whats_new_rate_button, "method 'onClickRate'");
    view.setOnClickListener(
      new WhatsNewRateClickListener(this, target)
    );
  }

  @Override public void reset(WhatsNewActivity target) {
  }
}
