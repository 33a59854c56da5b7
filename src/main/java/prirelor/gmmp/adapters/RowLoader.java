/*
 * Worker-thread job that runs a row's second query by row id and reads the first result row into
 * values. It caches the values in the adapter's sectionCache and posts a RowBinder to the UI
 * thread.
 */
package prirelor.gmmp.adapters;

import android.database.Cursor;
import android.view.View;

import prirelor.gmmp.rows.ItemHolder;

class RowLoader implements Runnable {

    final MultiCursorAdapter adapter;
    final View view;
    final ViewBinding binding;
    final int position;

    RowLoader(MultiCursorAdapter adapter, View retView, int position, ViewBinding binding) {
        this.adapter = adapter;
        this.view = retView;
        this.position = position;
        this.binding = binding;
    }

    @Override
    public void run() {
        ItemHolder holder = (ItemHolder) view.getTag();

        // Skip rows whose view has since been recycled for another item
        if (holder.id == position) {
            Cursor result = binding.cursorProvider.query(adapter.context, position);

            // Names are resolved against the first result cursor and stored on the shared binding,
            // so later loads reuse the indices. With neither indices nor names, nothing is read.
            if (binding.fromColumns == null) {
                if(binding.fromNames != null) {
                    binding.fromColumns = adapter.getColumnIndices(result, binding.fromNames);
                    binding.fromNames = null;
                }
                else return;
            }

            if (result.moveToFirst()) {
                Object[] values = binding.binder.readRow(result, binding.fromColumns);

                adapter.sectionCache.put(position, values);
                adapter.postToUi(new RowBinder(this, holder, values));
            }

            // An empty result caches nothing, so the row keeps the placeholders getView showed.
            result.close();
        }
    }
}
