/*
 * Binds the views of one file row to the fields of a BrowserListAdapter$ViewHolderFile through
 * ButterKnife's Finder, and nulls them again on reset. The untyped inject and reset entry points
 * cast the target and forward to the typed overloads. The name and overflow button are required
 * views, while size and type use optional lookups, so those two fields can be left null.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class BrowserListAdapter$ViewHolderFile$$ViewInjector implements ButterKnife.Injector {
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        // A target that is not a BrowserListAdapter$ViewHolderFile fails here with
        // ClassCastException.
        inject(finder, (BrowserListAdapter$ViewHolderFile) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((BrowserListAdapter$ViewHolderFile) target);
    }

    public void inject(ButterKnife.Finder finder, BrowserListAdapter$ViewHolderFile target, Object source) {
        target.FileName = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.browser_file_listitem_filename, "field 'FileName'"), R.id.browser_file_listitem_filename,
                "field 'FileName'");
        // An optional lookup yields null instead of throwing when the row lacks this id, so
        // readers such as bindFileHolder must null-check Size and Type.
        target.Size = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.browser_file_listitem_size, null),
                R.id.browser_file_listitem_size, "field 'Size'");
        target.Type = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.browser_file_listitem_type, null),
                R.id.browser_file_listitem_type, "field 'Type'");
        target.OverflowButton = (ImageButton) finder.castView((View) finder.findRequiredView(source,
                R.id.listitem_overflow_button, "field 'OverflowButton'"), R.id.listitem_overflow_button,
                "field 'OverflowButton'");
    }

    /**
     * Drops every view reference so the holder stops pointing at the row's views.
     */
    public void reset(BrowserListAdapter$ViewHolderFile target) {
        target.FileName = null;
        target.Size = null;
        target.Type = null;
        target.OverflowButton = null;
    }
}
