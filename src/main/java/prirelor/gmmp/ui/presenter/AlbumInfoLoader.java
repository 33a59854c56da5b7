/*
 * Fills one album row off the UI thread. It reads the album's name, art URI, album artist and year
 * from the library database, posts the text to the UI thread, then shows a cover. When no art URI
 * is stored, it posts the default cover first and then searches for art, posting any result as a
 * second image update. The UI runnables it creates read the row views back through their task
 * field.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

class AlbumInfoLoader implements Runnable {
    final Activity activity;
    final TextView albumView;
    final TextView artistView;
    final ImageView coverView;
    final Long id;
    final LibraryPresenter presenter;
    final View view;
    final TextView yearView;

    AlbumInfoLoader(LibraryPresenter presenter, Activity activity, Long id, View view, TextView albumView, TextView artistView, TextView yearView, ImageView coverView) {
        this.presenter = presenter;
        this.activity = activity;
        this.id = id;
        this.view = view;
        this.albumView = albumView;
        this.artistView = artistView;
        this.yearView = yearView;
        this.coverView = coverView;
    }

    @Override
    public void run() {
        try {
            LibraryDatabase source = DataManager.getInstance().getDatabase();
            if (source != null) {
                Cursor cursor = source.queryAlbumTracks(this.activity.getApplicationContext(), this.id.longValue(), new String[]{
                        "album", "album_art", "albumartist", "album_year"});
                if (cursor != null) {
                    // Column indexes are looked up by the name normalizeName returns, not by the
                    // raw projection name.
                    String albumName = cursor.getString(cursor.getColumnIndex(source.normalizeName("album")));
                    String artUri = cursor.getString(cursor.getColumnIndex(source.normalizeName("album_art")));
                    // An empty art URI is treated like a missing one, so it triggers the default
                    // cover and the art search below.
                    if ("".equals(artUri)) {
                        artUri = null;
                    }
                    String artistName = cursor.getString(cursor.getColumnIndex(source.normalizeName("albumartist")));
                    // The year is read as an int and formatted as plain digits, so 1999 becomes
                    // the string "1999".
                    String albumYear = String.format("%d", new Object[]{Integer.valueOf(cursor.getInt(cursor.getColumnIndex(source.normalizeName("album_year"))))});
                    // All values are copied into strings first, so the cursor can be closed before
                    // any UI work is posted.
                    cursor.close();
                    this.presenter.getActivity().runOnUiThread(new AlbumTextUpdater(this, albumName, artistName, albumYear));
                    if (artUri == null) {
                        this.activity.runOnUiThread(new DefaultCoverUpdater(this));
                        // The search runs on this thread and receives the autodownload preference,
                        // which is true when unset. A non-null result falls through to the cover
                        // load below.
                        artUri = AlbumArtFinder.findAlbumArt(this.presenter.getActivity().getApplicationContext(), this.id.longValue(), artistName, albumName, PreferenceUtil.getBoolean(this.presenter.getActivity(),
                                "gen_albumart_autodownload", true), true);
                    }
                    if (artUri != null) {
                        ArtSource artSource = new ArtSource(artUri);
                        this.activity.runOnUiThread(new CoverImageUpdater(this, artSource));
                    }
                }
            } else {
                Logger.error("LibraryPresenter", "Music source is null");
            }
        } catch (Exception e) {
            Logger.exception("LibraryPresenter", e);
        }
    }
}
