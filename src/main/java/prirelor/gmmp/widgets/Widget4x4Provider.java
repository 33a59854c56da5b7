/*
 * Supplies BaseWidgetProvider with the 4x4 provider class and its layout.
 */
package prirelor.gmmp.widgets;

import prirelor.gmmp.classic.R;

public class Widget4x4Provider extends BaseWidgetProvider {

	@Override
	protected Class getProviderClass() {
		return Widget4x4Provider.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_4x4_layout;
	}
}
