/*
 * UI-thread step that binds values loaded by a RowLoader into a row view, but only while the
 * holder still carries the same row id.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import prirelor.gmmp.rows.ItemHolder;
import prirelor.gmmp.util.Logger;

class RowBinder implements Runnable {

    final Object[] values;
    final RowLoader loader;
    final ItemHolder tag;

    RowBinder(RowLoader loader, ItemHolder tag, Object[] values) {
        this.loader = loader;
        this.tag = tag;
        this.values = values;
    }

    @Override
    public void run() {
        if (tag.id == loader.position) {
            // sectionBinding is null after the adapter's release, and then nothing is bound. Views
            // are found through the adapter's current section binding but bound with the loader's
            // binder. Exceptions are logged, not thrown.
            if (loader.adapter.sectionBinding != null) {
                try {
                    View[] views = loader.adapter.sectionBinding.binder.findRowViews(
                            loader.view,
                            1,
                            loader.adapter.sectionBinding.toViewIds,
                            null
                    );
                    loader.binding.binder.bindRow(loader.adapter.context.getApplicationContext(), views, values);
                } catch (Exception e) {
                    Logger.logException("MultiCursorAdapter", e);
                }
            }
        }
    }
}
