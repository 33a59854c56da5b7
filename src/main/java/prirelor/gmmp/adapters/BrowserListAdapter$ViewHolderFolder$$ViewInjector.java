/*
 * Binds the views of one folder row to the fields of a BrowserListAdapter$ViewHolderFolder through
 * ButterKnife's Finder, and nulls them on reset. The untyped entry points cast the target and
 * forward to the typed overloads. The folder name and overflow button are required and throw when
 * missing. The file count and subfolder text views are optional and can stay null.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class BrowserListAdapter$ViewHolderFolder$$ViewInjector implements ButterKnife.Injector {
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        inject(finder, (BrowserListAdapter$ViewHolderFolder) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((BrowserListAdapter$ViewHolderFolder) target);
    }

    public void inject(ButterKnife.Finder finder, BrowserListAdapter$ViewHolderFolder target, Object source) {
        target.FolderName = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.browser_folder_listitem_foldername, "field 'FolderName'"), R.id.browser_folder_listitem_foldername,
                "field 'FolderName'");
        // An optional lookup leaves FileText or FolderText null when the layout lacks the id,
        // which is why bindFolderHolder only writes counts when both are present.
        target.FileText = (TextView) finder.castView((View) finder.findOptionalView(source,
                R.id.browser_folder_listitem_filecount, null), R.id.browser_folder_listitem_filecount,
                "field 'FileText'");
        target.FolderText = (TextView) finder.castView((View) finder.findOptionalView(source,
                R.id.browser_folder_listitem_subfolders, null), R.id.browser_folder_listitem_subfolders,
                "field 'FolderText'");
        target.OverflowButton = (ImageButton) finder.castView((View) finder.findRequiredView(source,
                R.id.listitem_overflow_button, "field 'OverflowButton'"), R.id.listitem_overflow_button,
                "field 'OverflowButton'");
    }

    /**
     * Clears every field, so the holder no longer references views of the row it was injected
     * from.
     */
    public void reset(BrowserListAdapter$ViewHolderFolder target) {
        target.FolderName = null;
        target.FileText = null;
        target.FolderText = null;
        target.OverflowButton = null;
    }
}
