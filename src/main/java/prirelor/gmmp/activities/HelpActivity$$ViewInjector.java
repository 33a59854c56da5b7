/*
 * Wires HelpActivity's okay and more buttons to click listeners that call back into the activity.
 * ButterKnife.inject runs inject once the layout is set, and reset has nothing to clear because no
 * view fields are stored on the activity.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class HelpActivity$$ViewInjector implements Injector<HelpActivity>
{

	@Override
	@SuppressWarnings("unchecked")
	public void inject(final Finder finder, final HelpActivity target, Object source)  {
		View view;
		view = finder.findRequiredView(source, R.id.help_okay_button, "method 'onClickOkay'");
		view.setOnClickListener(new HelpOkayClickListener(this, target));
		view = finder.findRequiredView(source, R.id.help_more_button, "method 'onClickMore'");
		view.setOnClickListener(new HelpMoreClickListener(this, target));
	}

	@Override
	public void reset(HelpActivity target)
	{
	}
}
