/*
 * Backs a file browser list whose items are Files, optionally led by a back entry (an empty-path
 * File) at position 0. getView chooses a row layout for each kind of item and binds it through
 * view holders. Folder and file details come from an LRU cache keyed by File; on a miss, a
 * FolderCountTask or FileInfoLoader is queued on a TaskProcessor running up to four threads, given
 * the adapter, the row and a fresh info object. The selected file is tracked as a position, which
 * updateSelectedPosition recomputes after selection changes, removals and sorts. Display flags
 * read in loadPreferences decide which layouts are inflated and which stats are shown.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class BrowserListAdapter extends ArrayAdapter {

    /**
     * Marker for the back row: a File with an empty path, for which isDirectory and isFile both
     * report false, so getView and getItemViewType reach their equals checks.
     */
    private static final File BACK_FILE = new File("");

    /**
     * Runs the loaders queued on cache misses; clearCache stops it.
     */
    private TaskProcessor taskQueue;
    private File currentFolder;
    private File selectedFile;
    /**
     * Index of selectedFile among the items, or -1 when there is no selection or no match; it goes
     * stale whenever items move, so every reordering path recomputes it.
     */
    private int selectedPosition;
    private boolean showBack;
    private boolean showPlayable;
    private View.OnClickListener overflowListener;

    /**
     * Holds a FolderInfo for each folder and a FileInfoHolder for each file in one shared cache,
     * capped at 500 entries, since LruCache counts each entry as 1 unless sizeOf is overridden.
     */
    LruCache statsCache;

    // saved prefs
    boolean showFolderStats;
    boolean showFileStats;
    boolean showHidden;
    boolean showFileIcons;
    boolean wrapText;
    /**
     * Read from browser_text_padding; getDimension returns a float, which the cast truncates.
     */
    int textPadding;

    public BrowserListAdapter(Context context, File folder, ArrayList data, boolean showBack, boolean showPlayable, View.OnClickListener overflowListener) {
        // The layout id given here only feeds ArrayAdapter's default getView, which this class
        // overrides with its own inflation.
        super(context, R.layout.listitem_browser_folder, data);

        this.currentFolder = folder;
        this.overflowListener = overflowListener;

        taskQueue = new TaskProcessor();
        // Up to four loaders run at once, at maximum thread priority.
        taskQueue.setMaxThreads(4);
        taskQueue.setPriority(Thread.MAX_PRIORITY);

        this.showBack = showBack;
        this.showPlayable = showPlayable;

        // The back entry is added only when showBack is set and the list does not already start
        // with it, so it never appears twice. For example, data [a, b] with showBack becomes
        // [BACK, a, b], while [BACK, a] stays as it is.
        if (data.size() > 0) {
            File first = (File) data.get(0);
            boolean isBack = first.equals(BACK_FILE);
            if (showBack && !isBack) {
                insert(BACK_FILE, 0);
            }
        } else {
            if (showBack) {
                insert(BACK_FILE, 0);
            }
        }

        selectedPosition = -1;

        // remember 500 files
        statsCache = new LruCache(500);

        loadPreferences(context);

        textPadding = (int) context.getResources().getDimension(R.dimen.browser_text_padding);
    }

    /**
     * Sets only the flags; rows pick them up the next time getView binds them.
     */
    public void loadPreferences(Context context) {
        showFolderStats = PreferenceUtil.getBoolean(context, "browser_folder_show_stats", true);
        showFileStats = PreferenceUtil.getBoolean(context, "browser_file_show_stats", true);
        showFileIcons = PreferenceUtil.getBoolean(context, "browser_file_show_icons", true);
        wrapText = PreferenceUtil.getBoolean(context, "browser_wrap_text", false);
    }

    /**
     * Stops the loader queue, then drops every cached FolderInfo and FileInfoHolder, so the next
     * bind of each row queues a fresh load.
     */
    public void clearCache() {
        taskQueue.stop();
        statsCache.evictAll();
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    public boolean getShowBack() {
        return showBack;
    }

    /**
     * Recomputes the index, then asks the list to redraw so getItemViewType and getFileView see
     * the new selection.
     */
    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
        updateSelectedPosition();
        notifyDataSetChanged();
    }

    /**
     * Matches on absolute path strings rather than File.equals, with a linear scan over every
     * item. A null selection, one with an empty absolute path, or no matching item all leave -1.
     */
    private void updateSelectedPosition() {
        // find selected file position
        boolean found = false;
        if (selectedFile != null && !"".equals(selectedFile.getAbsolutePath())) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                File file = (File) getItem(i);
                if (file.getAbsolutePath().equals(selectedFile.getAbsolutePath())) {
                    selectedPosition = i;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            selectedPosition = -1;
        }
    }

    /**
     * Returns one of six codes, matching getViewTypeCount. Directories give 0 or 4 depending on
     * showFolderStats. An existing file at selectedPosition gives 5. Other files, and entries that
     * neither exist nor equal the back marker, give 1 for playlist or cue extensions and 2
     * otherwise. The back entry gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        int VIEW_TYPE_FOLDER = 0;
        int VIEW_TYPE_FILE = 1;
        int VIEW_TYPE_FILE_SIMPLE = 2;
        int VIEW_TYPE_BACK = 3;
        int VIEW_TYPE_FOLDER_SIMPLE = 4;
        int VIEW_TYPE_SELECTED = 5;

        File file = (File) getItem(position);
        if (file.isDirectory()) {
            return showFolderStats ? VIEW_TYPE_FOLDER : VIEW_TYPE_FOLDER_SIMPLE;
        } else if (file.isFile()) {
            if (position == selectedPosition) {
                return VIEW_TYPE_SELECTED;
            } else {
                boolean playlist = (StringUtil.hasExtensionIn(file.getName(), Playlist.PLAYLIST_EXTENSIONS) || StringUtil.hasExtensionIn(file.getName(), CueFile.CUE_EXTENSIONS));
                return playlist ? VIEW_TYPE_FILE : VIEW_TYPE_FILE_SIMPLE;
            }
        } else {
            if (file.equals(BACK_FILE))
                return VIEW_TYPE_BACK;
            else {
                boolean playlist = (StringUtil.hasExtensionIn(file.getName(), Playlist.PLAYLIST_EXTENSIONS) || StringUtil.hasExtensionIn(file.getName(), CueFile.CUE_EXTENSIONS));
                return playlist ? VIEW_TYPE_FILE : VIEW_TYPE_FILE_SIMPLE;
            }
        }
    }

    /**
     * Only files with a FLAC extension can report true, and only once their cached FileInfoHolder
     * shows an embedded cue sheet.
     */
    public boolean isCached(File f) {
        // A cache miss returns null and a FolderInfo entry fails the instanceof test, so both fall
        // through to false.
        if (StringUtil.hasExtensionIn(f.getName(), CueFile.FLAC_EXTENSIONS)) {
            Object o = statsCache.get(f);
            if (o instanceof FileInfoHolder) {
                FileInfoHolder holder = (FileInfoHolder) o;
                return holder.hasCuesheet;
            }
        }
        return false;
    }

    /**
     * The back entry is taken out before sorting, so the comparator never sees it, and is then put
     * back at index 0. If the comparator throws, the error is logged and the back entry is still
     * reinserted. The selection index is recomputed last because items have moved.
     */
    @Override
    public void sort(Comparator comparator) {
        if (showBack)
            removeFile(BACK_FILE);
        try {
            super.sort(comparator);
        } catch (Exception e) {
            Logger.error("BrowserListAdapter", "Error sorting browser list", e);
        }
        if (showBack)
            insert(BACK_FILE, 0);
        updateSelectedPosition();
    }

    /**
     * Dispatches on what the File is on disk: a directory, an existing file, the back marker, or
     * anything else, such as a path that no longer exists. For folder and file rows, the overflow
     * button is tagged with the position so the shared overflowListener can tell which row was
     * pressed. The last branch calls getFileView with a null file and view, which inflates a fresh
     * file row and returns it blank.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        File file = (File) getItem(position);

        if (file.isDirectory()) {
            view = getFolderView(file, view, parent);
            BrowserListAdapter$ViewHolderFolder holder = (BrowserListAdapter$ViewHolderFolder) view.getTag();
            holder.OverflowButton.setTag(position);
        } else if (file.isFile()) {
            view = getFileView(file, view, parent, position);
            BrowserListAdapter$ViewHolderFile holder = (BrowserListAdapter$ViewHolderFile) view.getTag();
            holder.OverflowButton.setTag(position);
        } else if (file.equals(BACK_FILE)) {
            if (view == null) {
                // The back row carries no holder or data. A recycled view arriving here already
                // has view type 3, so it is reused as it is.
                view = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_browser_back, parent, false);
            }
        } else {
            view = getFileView(null, null, parent, position);
        }

        return view;
    }

    /**
     * Removes by equals and recomputes the selection, since items after the removed one shift down
     * by one.
     */
    public void removeFile(File f) {
        super.remove(f);
        updateSelectedPosition();
    }

    // generic remove
    @Override
    public void remove(Object f) {
        removeFile((File) f);
    }

    /**
     * Reuses the holder from a recycled row; if its tag is not a folder holder, the cast fails and
     * a new row is inflated instead, using the full or simple layout per showFolderStats. A cached
     * FolderInfo binds immediately. On a miss, a FolderInfo holding only the name goes to a
     * FolderCountTask when stats are shown, and this method sets no text on that path. Otherwise
     * only the name is shown, and nothing is cached here.
     */
    private View getFolderView(File f, View view, ViewGroup parent) {
        // view holder pattern
        BrowserListAdapter$ViewHolderFolder holder = null;

        if (view != null) {
            try {
                holder = (BrowserListAdapter$ViewHolderFolder) view.getTag();
            } catch (Exception e) {
                Logger.error("BrowserListAdapter", e);
                view = null;
            }
        }

        if (view == null) {
            int resId;
            if (showFolderStats) {
                resId = R.layout.listitem_browser_folder;
            } else {
                resId = R.layout.listitem_browser_folder_simple;
            }

            view = ThemeHelper.inflate(parent.getContext(), resId, parent, false);
            holder = new BrowserListAdapter$ViewHolderFolder(view, overflowListener);
        }

        holder.boundFolder = f;

        holder.FolderName.setSingleLine(!wrapText);

        FolderInfo fi = (FolderInfo) statsCache.get(f);
        if (fi != null) {
            bindFolderHolder(holder, fi);
        } else {
            // not in cache
            fi = new FolderInfo();
            fi.name = f.getName();

            if (showFolderStats) {
                FolderCountTask fl = new FolderCountTask(this, view, f, fi);
                taskQueue.addTask(fl);
            } else {
                holder.FolderName.setText(fi.name);
            }
        }

        return view;
    }

    /**
     * Counts are written only when the row has both count views, because the optional lookups can
     * leave either one null.
     */
    void bindFolderHolder(BrowserListAdapter$ViewHolderFolder holder, FolderInfo fi) {
        holder.FolderName.setText(fi.name);

        if (holder.FileText != null && holder.FolderText != null) {
            holder.FileText.setText(fi.fileText);

            holder.FolderText.setText(fi.folderText);
        }
    }

    /**
     * Uses the playlist layout when f has a playlist or cue extension and showFileIcons is on, and
     * the plain file layout otherwise; showFileStats picks the full or simple variant of each. A
     * recycled view is kept whatever layout it was inflated with. Only non-playlist rows pass
     * showPlayable on to the loader.
     */
    private View getFileView(File f, View view, ViewGroup parent, final int position) {
        // view holder pattern
        BrowserListAdapter$ViewHolderFile holder = null;

        if (view != null) {
            try {
                holder = (BrowserListAdapter$ViewHolderFile) view.getTag();
            } catch (Exception e) {
                Logger.error("BrowserListAdapter", e);
                holder = null;
            }
        }

        // pick the playlist or file layout and inflate it
        boolean playable = false;

        int resId;
        try {
            if (f != null && showFileIcons && (StringUtil.hasExtensionIn(f.getName(), Playlist.PLAYLIST_EXTENSIONS) || StringUtil.hasExtensionIn(f.getName(), CueFile.CUE_EXTENSIONS))) {
                if (showFileStats) {
                    resId = R.layout.listitem_browser_playlist;
                } else {
                    resId = R.layout.listitem_browser_playlist_simple;
                }
                if (view == null) {
                    view = ThemeHelper.inflate(parent.getContext(), resId, parent, false);
                }
            } else {
                if (showFileStats) {
                    resId = R.layout.listitem_browser_file;
                } else {
                    resId = R.layout.listitem_browser_file_simple;
                }
                playable = showPlayable;
                if (view == null) {
                    view = ThemeHelper.inflate(parent.getContext(), resId, parent, false);
                }
            }
        } catch (Exception e) {
            Logger.warn("BrowserListAdapter", "list item layout failed to inflate");
            view = null;
        }

        // A holder exists from here on whenever view is non-null, because any view without one
        // gets one now. The highlight colour and bold face are applied only to a newly made
        // holder.
        if (holder == null && view != null) {
            // view doesn't have a holder yet
            holder = new BrowserListAdapter$ViewHolderFile(view, overflowListener);

            // apply selected style
            if (position == selectedPosition) {
                ThemeManager ts = ThemeManager.getInstance();
                Theme theme = ts.getTheme();
                int color = theme.getHighlightColor();
                holder.FileName.setTextColor(color);
                holder.FileName.setTypeface(holder.FileName.getTypeface(), Typeface.BOLD);
            }
        }

        // holder.FileName is evaluated only when view is non-null, and a holder always exists at
        // that point, so this test cannot hit a null holder.
        if (view == null || f == null || holder.FileName == null) {
            // must not be a valid playlist or file or there was an error
            if (holder != null) {
                // clear the view, it must be recycled
                if (holder.FileName != null)
                    holder.FileName.setText("");
                // Size and Type are cleared only when stats are on, and only if the optional
                // lookups found them.
                if (showFileStats) {
                    if (holder.Size != null)
                        holder.Size.setText("");
                    if (holder.Type != null)
                        holder.Type.setText("");
                }
            }
            return view;
        }

        holder.boundFile = f;

        holder.FileName.setSingleLine(!wrapText);

        // A cached FileInfoHolder binds at once. On a miss, the loader gets one holding only the
        // name, plus the playable flag worked out above.
        FileInfoHolder fi = (FileInfoHolder) statsCache.get(f);
        if (fi != null) {
            bindFileHolder(holder, fi);
        } else {
            // not in cache
            fi = new FileInfoHolder();
            fi.name = f.getName();

            FileInfoLoader fl = new FileInfoLoader(this, view, f, fi, playable);
            taskQueue.addTask(fl);
        }

        return view;
    }

    /**
     * Size and extension appear only when showFileStats is on and the row has both views.
     */
    void bindFileHolder(BrowserListAdapter$ViewHolderFile holder, FileInfoHolder fi) {
        holder.FileName.setText(fi.name);

        if (showFileStats) {
            if (holder.Size != null && holder.Type != null) {
                holder.Size.setText(fi.size);
                holder.Type.setText(fi.extension);
            }
        }
    }

    /**
     * Works only if the adapter was built with an Activity context; any other Context throws
     * ClassCastException here.
     */
    final Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Must cover every code from getItemViewType (0 to 5), since ListView keeps a separate recycle
     * pool for each view type.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }
}
