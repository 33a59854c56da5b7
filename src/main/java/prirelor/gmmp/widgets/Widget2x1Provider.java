/*
 * Supplies BaseWidgetProvider with the 2x1 provider class and its layout.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.classic.R;

public class Widget2x1Provider extends BaseWidgetProvider {

	@Override
	protected Class getProviderClass() {
		return Widget2x1Provider.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_2x1_layout;
	}
}
