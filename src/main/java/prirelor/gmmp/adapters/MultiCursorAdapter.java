/*
 * List adapter that binds each row from a main Cursor and, optionally, from a second per-row
 * query. The main cursor's columns are bound in getView through columnBinding. When
 * setSectionBinding is used, extra values are looked up by row id in sectionCache, or loaded by a
 * RowLoader on workQueue, cached, and then bound on the UI thread by a RowBinder. Section indexing
 * goes to an optional CursorIndexer, which swapCursor keeps in step with the cursor. release stops
 * workQueue, lets both binders recycle and empties the cache.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import prirelor.gmmp.GMMPApplication;
import prirelor.gmmp.adapters.a.CursorIndexer;
import prirelor.gmmp.rows.ItemHolder;
import prirelor.gmmp.rows.ViewBinder;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;

public class MultiCursorAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    private Cursor cursor;
    /**
     * False after release or after swapping in a null cursor. getView then returns the view
     * unbound, and getItemId returns 0.
     */
    private boolean cursorValid;
    /**
     * Index of the required _id column, which supplies the stable ids and the section cache keys.
     */
    private int idColumn;
    private int layoutRes;

    private TaskProcessor workQueue;
    private ViewBinding columnBinding;
    /**
     * Second binding, null until setSectionBinding. Its views are found with findRowViews using 1,
     * where the main binding uses 0.
     */
    ViewBinding sectionBinding;
    /**
     * Holds the values RowLoader read for each row id, at most 500 ids, so rows that scroll back
     * into view bind without a new query.
     */
    LruCache sectionCache;

    private View.OnClickListener itemClickListener;
    private CursorIndexer sectionProvider;

    public MultiCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        initialize(context, c, layout, from, to, null);
    }

    public MultiCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, ViewBinder binder) {
        initialize(context, c, layout, from, to, binder);
    }

    /**
     * The cursor must have an _id column and every name in from; otherwise getColumnIndexOrThrow
     * throws IllegalArgumentException.
     */
    protected void initialize(Context context, Cursor cursor, int layout, String[] from, int[] to, ViewBinder binder) {
        assert cursor != null;

        this.context = context;
        this.cursor = cursor;
        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.layoutRes = layout;

        workQueue = new TaskProcessor(40);
        workQueue.setMaxThreads(2);

        // The main binding stores resolved indices, so each from name is looked up only once,
        // here.
        columnBinding = new ViewBinding(this, getColumnIndices(cursor, from), to, binder, null);
        sectionBinding = null;
        sectionCache = new LruCache(500);
        cursorValid = true;
    }

    public int[] getColumnIndices(Cursor cursor, String[] from) {
        int[] indices = new int[from.length];
        for (int i = 0; i < from.length; i++)
            indices[i] = cursor.getColumnIndexOrThrow(from[i]);
        return indices;
    }

    public void setPoolSize(int size) {
        if (workQueue != null)
            workQueue.setMaxThreads(size);
    }

    public void setPriority(int priority) {
        if (workQueue != null)
            workQueue.setPriority(priority);
    }

    public void setSectionProvider(CursorIndexer provider) {
        sectionProvider = provider;
    }

    /**
     * Marks the cursor unusable first so getView stops binding, then stops queued work, lets each
     * binder recycle and empties the cache. The cursor itself is not closed.
     */
    public void release() {
        cursorValid = false;
        workQueue.stop();

        if (columnBinding != null) {
            if (columnBinding.binder != null)
                columnBinding.binder.onRecycle();
            columnBinding = null;
        }

        if (sectionBinding != null) {
            if (sectionBinding.binder != null)
                sectionBinding.binder.onRecycle();
            sectionBinding = null;
        }

        sectionCache.evictAll();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setSectionBinding(CursorQuery cursorProvider, String[] from, int[] to, ViewBinder binder) {
        sectionBinding = new ViewBinding(this, from, to, binder, cursorProvider);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return this.cursor;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the cursor is invalid or closed, can't reach the position, or throws;
        // errors are only logged.
        long id = 0;
        try {
            Cursor c = getCursor();
            if (cursorValid && !c.isClosed() && c.moveToPosition(position))
                id = c.getLong(idColumn);
        } catch (Exception e) {
            Logger.logException("MultiCursorAdapter", e);
        }
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View retView = view;

        // A recycled view is reused; a view is inflated only when none is passed in.
        if (retView == null)
            retView = ThemeHelper.inflate(parent.getContext(), layoutRes, parent, false);

        if (cursorValid) {
            if (cursor.moveToPosition(position)) {
                bindRow(cursor, columnBinding, retView);

                ItemHolder holder = (ItemHolder) retView.getTag();

                if (sectionBinding != null) {
                    // The row's _id, as an int, ties together the view holder, the cache entry and
                    // the background load.
                    final int id = (int) getItemId(position);

                    if (holder == null) {
                        holder = new ItemHolder();
                        retView.setTag(holder);
                    }

                    // RowLoader and RowBinder compare against this id to notice when the view has
                    // been reused for another row.
                    holder.id = id;

                    Object[] values = (Object[]) sectionCache.get(id);

                    // Values not cached yet: load them in the background and show placeholders
                    if (values == null) {
                        loadRowAsync(id, retView, sectionBinding);
                        View[] views = sectionBinding.binder.findRowViews(retView, 1, sectionBinding.toViewIds, null);
                        sectionBinding.binder.showPlaceholders(views);
                    } else {
                        View[] views = sectionBinding.binder.findRowViews(retView, 1, sectionBinding.toViewIds, null);
                        sectionBinding.binder.bindRow(context.getApplicationContext(), views, values);
                    }
                }

                if (holder.overflowButton != null) {
                    holder.overflowButton.setTag(position);
                }

            } else
                throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        return retView;
    }

    private void bindRow(Cursor cursor, ViewBinding binding, View retView) {
        Object[] values = binding.binder.readRow(cursor, binding.fromColumns);
        View[] views = binding.binder.findRowViews(retView, 0, binding.toViewIds, itemClickListener);
        binding.binder.bindRow(context.getApplicationContext(), views, values);
    }

    /**
     * The int passed as position is the row id from getView. RowLoader uses it for the query, the
     * cache key and the recycle check.
     */
    private void loadRowAsync(int position, View retView, ViewBinding binding) {
        workQueue.addTask(new RowLoader(this, retView, position, binding));
    }

    protected Cursor getCursor() {
        return cursor;
    }

    /**
     * context must be the GMMPApplication instance, or the cast throws ClassCastException.
     */
    void postToUi(Runnable command) {
        ((GMMPApplication) context).postToUi(command);
    }

    /**
     * The section provider always gets the new cursor, even when it is unchanged. The same cursor
     * returns null. A new cursor returns the previous one unclosed. A null cursor invalidates the
     * data set instead of reporting a change.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (sectionProvider != null)
            sectionProvider.changeCursor(newCursor);

        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            cursorValid = false;
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    /**
     * Without a section provider there are no sections, and both lookups return 0.
     */
    @Override
    public Object[] getSections() {
        if (sectionProvider != null)
            return sectionProvider.getSections();
        else
            return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionProvider != null ? sectionProvider.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionProvider != null ? sectionProvider.getSectionForPosition(position) : 0;
    }
}
