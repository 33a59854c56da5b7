/*
 * Binds the icon, folder name and checkbox of one folder-select row to a
 * FolderSelectAdapter$ViewHolder through ButterKnife's Finder, and nulls them on reset. The
 * untyped inject and reset cast the target and forward to the typed overloads. All three lookups
 * are required, so a row layout missing any of these ids throws during injection instead of
 * leaving a null field.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class FolderSelectAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector {
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        inject(finder, (FolderSelectAdapter$ViewHolder) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((FolderSelectAdapter$ViewHolder) target);
    }

    public void inject(ButterKnife.Finder finder, FolderSelectAdapter$ViewHolder target, Object source) {
        // All three fields are therefore non-null after inject, which is why FolderSelectAdapter
        // uses them without checks.
        target.Icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.browser_folder_listitem_image,
                "field 'Icon'"), R.id.browser_folder_listitem_image, "field 'Icon'");
        target.FolderName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.listitem_foldername,
                "field 'FolderName'"), R.id.listitem_foldername, "field 'FolderName'");
        target.SelectedBox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.listitem_checkbox,
                "field 'SelectedBox'"), R.id.listitem_checkbox, "field 'SelectedBox'");
    }

    /**
     * Releases the view references held by the holder.
     */
    public void reset(FolderSelectAdapter$ViewHolder target) {
        target.Icon = null;
        target.FolderName = null;
        target.SelectedBox = null;
    }
}
