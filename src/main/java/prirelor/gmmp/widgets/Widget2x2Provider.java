/*
 * Supplies BaseWidgetProvider with the 2x2 provider class and its layout.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.classic.R;

public class Widget2x2Provider extends BaseWidgetProvider {

	@Override
	protected Class getProviderClass() {
		return Widget2x2Provider.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_2x2_layout;
	}
}
