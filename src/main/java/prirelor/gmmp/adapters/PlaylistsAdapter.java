/*
 * Lists playlists from a cursor, one display name per row, and offers fast-scroll sections through
 * an optional AlphabetCursorIndexer. newView inflates a row and attaches its holder as the tag;
 * bindView reads the name column and stores the cursor position as the overflow button's tag. The
 * three section methods delegate to the indexer when one is set and otherwise report no sections
 * and position 0.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import prirelor.gmmp.adapters.a.AlphabetCursorIndexer;
import prirelor.gmmp.classic.R;

public class PlaylistsAdapter extends CursorAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private int nameColumn;
    
    private AlphabetCursorIndexer sectionProvider;
    private View.OnClickListener clickListener;

    public PlaylistsAdapter(Context context, Cursor c, int flags, View.OnClickListener clickListener) {
        super(context, c, flags);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Looked up once from the first cursor and reused for every cursor swapped in later;
        // getColumnIndex gives -1 when the column is absent.
        nameColumn = c.getColumnIndex("playlist_file_display_name");

        this.clickListener = clickListener;
    }

    public void setSectionProvider(AlphabetCursorIndexer sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.listitem_playlist_file, parent, false);
        new PlaylistsAdapter$ViewHolder(v, clickListener);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PlaylistsAdapter$ViewHolder vh = (PlaylistsAdapter$ViewHolder) view.getTag();

        vh.OverflowButton.setTag(cursor.getPosition());
        vh.NameText.setText(cursor.getString(nameColumn));
    }

    /**
     * Hands the new cursor to the section indexer before the base swap, so setSectionProvider must
     * have been called first.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        sectionProvider.changeCursor(c);
        return super.swapCursor(c);
    }

    @Override
    public Object[] getSections() {
        if (sectionProvider != null) {
            return sectionProvider.getSections();
        } else {
            return new Object[]{};
        }
    }

    @Override
    public int getPositionForSection(int i) {
        if (sectionProvider != null) {
            return sectionProvider.getPositionForSection(i);
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int i) {
        if (sectionProvider != null) {
            return sectionProvider.getSectionForPosition(i);
        } else {
            return 0;
        }
    }

}
