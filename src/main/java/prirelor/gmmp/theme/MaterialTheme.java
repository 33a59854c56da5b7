/*
 * Builds a Theme from a ThemeTemplate instead of stored preferences. The implicit super() runs
 * Theme's empty constructor, the fields are copied from the template, the disabled tint is fixed
 * and the action bar takes the primary colour. init runs last because it reads context, themeBase,
 * themeName and themeStyle.
 */
package prirelor.gmmp.theme;

import android.content.Context;

public class MaterialTheme extends Theme {
	public MaterialTheme(Context ctx, ThemeTemplate theme) {
		context      	    = ctx;
		themeName   	    = theme.name;
        themeBase           = theme.baseTheme;
        themeStyle          = theme.style;
		primaryColor 	    = theme.primaryColor;
		accentColor  	    = theme.accentColor;
        highlightColor      = theme.highlightColor;
		toolbarButtonTint   = theme.toolbarButtonColor;
        iconButtonTint      = theme.iconButtonColor;
        mediaButtonTint     = theme.mediaButtonColor;
		disabledButtonTint  = 0x44000000;
        backgroundColor     = theme.backgroundColor;
        actionBarColor      = theme.primaryColor;
        translucentNavbar   = theme.translucentNavBar;
        navigationStyle     = theme.navigationStyle;
        init(ctx);
	}
}
