/*
 * Supplies BaseWidgetProvider with the 4x1 provider class and its layout.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.classic.R;

public class Widget4x1Provider extends BaseWidgetProvider {

	@Override
	protected Class getProviderClass() {
		return Widget4x1Provider.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_4x1_layout;
	}
}
