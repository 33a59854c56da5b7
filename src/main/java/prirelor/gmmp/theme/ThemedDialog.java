/*
 * Gives one chained builder interface over two dialog builders: the platform AlertDialog.Builder
 * when the current theme is material, and otherwise the holoaccent b_2 builder. The constructor
 * creates one of them. Every setter forwards to builder when it is set and to accentBuilder
 * otherwise, then returns this. show() builds and shows the dialog from whichever builder was
 * chosen.
 */
package prirelor.gmmp.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import prirelor.gmmp.util.Logger;

public class ThemedDialog {

	/**
	 * This is set only for material themes, and every method tests it for null to pick the
	 * platform path.
	 */
	AlertDialog.Builder builder;
	/**
	 * This is set only when the theme is not material.
	 */
	com.caldelix.holoaccent.a.b_2 accentBuilder;

	public ThemedDialog(Context context) {

        // If reading the theme or creating a builder throws, the error is logged and both fields
        // stay null.
        try {
            if (ThemeManager.getInstance().getTheme().isMaterial()) {
                builder = new AlertDialog.Builder(context);
            } else {
                accentBuilder = new com.caldelix.holoaccent.a.b_2(context);
            }
        } catch (Exception e) {
            Logger.e("GMThemeDialog", e);
        }

	}

	/**
	 * Each setter returns this so that calls can be chained before show().
	 */
	public ThemedDialog setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
		if(builder != null) {
			builder.setAdapter(adapter, listener);
		}
		else {
			accentBuilder.a(adapter, listener);
		}
		return this;
	}

	public ThemedDialog setCancelable(boolean cancelable) {
		if(builder != null) {
			builder.setCancelable(cancelable);
		}
		else {
			accentBuilder.a(cancelable);
		}
		return this;
	}

	public ThemedDialog setMessage(String message) {
		if(builder != null) {
			builder.setMessage(message);
		}
		else {
			accentBuilder.b(message);
		}
		return this;
	}

    /**
     * This overload takes a string resource id rather than text; setTitle has the same pair of
     * overloads.
     */
    public ThemedDialog setMessage(int stringId) {
        if(builder != null) {
            builder.setMessage(stringId);
        }
        else {
            accentBuilder.b(stringId);
        }
        return this;
    }

	/**
	 * checkedItems gives the initial ticked state of each item, matched by index.
	 */
	public ThemedDialog setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
		if(builder != null) {
			builder.setMultiChoiceItems(items, checkedItems, listener);
		}
		else {
			accentBuilder.a(items, checkedItems, listener);
		}
		return this;
	}

	public ThemedDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		if(builder != null) {
			builder.setNegativeButton(textId, listener);
		}
		else {
			accentBuilder.b(textId, listener);
		}
		return this;
	}

	public ThemedDialog setNeutralButton(int textId, DialogInterface.OnClickListener listener){
		if(builder != null) {
			builder.setNeutralButton(textId, listener);
		}
		else {
			accentBuilder.c(textId, listener);
		}
		return this;
	}

	public ThemedDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener){
		if(builder != null) {
			builder.setPositiveButton(textId, listener);
		}
		else {
			accentBuilder.a(textId, listener);
		}
		return this;
	}

	/**
	 * This overload takes an array resource id for the items, while the next one takes the items
	 * directly.
	 */
	public ThemedDialog setSingleChoiceItems(int textId, int checkedItem, DialogInterface.OnClickListener listener) {
		if(builder != null) {
			builder.setSingleChoiceItems(textId, checkedItem, listener);
		}
		else {
			accentBuilder.a(textId, checkedItem, listener);
		}
		return this;
	}

	public ThemedDialog setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		if(builder != null) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
		}
		else {
			accentBuilder.a(items, checkedItem, listener);
		}
		return this;
	}

    public ThemedDialog setTitle(int textId) {
        if(builder != null) {
            builder.setTitle(textId);
        }
        else {
            accentBuilder.a(textId);
        }
        return this;
    }

	public ThemedDialog setTitle(String title) {
		if(builder != null) {
			builder.setTitle(title);
		}
		else {
			accentBuilder.a(title);
		}
		return this;
	}

    public ThemedDialog setView(View view) {
        if(builder != null) {
            builder.setView(view);
        }
        else {
            accentBuilder.a(view);
        }
        return this;
    }

	/**
	 * If building or showing the dialog throws anything, the error is logged and null is returned,
	 * so callers must handle a null result.
	 */
	public AlertDialog show() {
        try {
            if (builder != null) {
                return builder.show();
            } else {
                return accentBuilder.b();
            }
        } catch (Throwable e) {
            Logger.e("GMThemeDialog", e);
            return null;
        }
	}

}
