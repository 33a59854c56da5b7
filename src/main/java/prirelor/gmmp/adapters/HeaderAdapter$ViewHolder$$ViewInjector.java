/*
 * Binds a header row's title and overflow button to a HeaderAdapter$ViewHolder through
 * ButterKnife's Finder, and nulls them on reset. The untyped inject and reset cast the target and
 * forward to the typed overloads. Both lookups are required, so a layout missing either id throws
 * during injection.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class HeaderAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector {
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        inject(finder, (HeaderAdapter$ViewHolder) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((HeaderAdapter$ViewHolder) target);
    }

    /**
     * After this both fields are non-null, which HeaderAdapter relies on when binding.
     */
    public void inject(ButterKnife.Finder finder, HeaderAdapter$ViewHolder target, Object source) {
        target.HeaderTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_title,
                "field 'HeaderTitle'"), R.id.header_title, "field 'HeaderTitle'");
        target.OverflowButton = (ImageButton) finder.castView((View) finder.findRequiredView(source,
                R.id.listitem_overflow_button, "field 'OverflowButton'"), R.id.listitem_overflow_button,
                "field 'OverflowButton'");
    }

    public void reset(HeaderAdapter$ViewHolder target) {
        target.HeaderTitle = null;
        target.OverflowButton = null;
    }
}
