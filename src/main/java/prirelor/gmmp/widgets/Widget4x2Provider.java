/*
 * Supplies BaseWidgetProvider with the 4x2 provider class and its layout.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.classic.R;

public class Widget4x2Provider extends BaseWidgetProvider {

	@Override
	protected Class getProviderClass() {
		return Widget4x2Provider.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_4x2_layout;
	}
}
