/*
 * Edits the tags of a genre, artist, album, single track or album folder, with the mode picked by
 * the "editor_type" intent extra. onCreate resolves the item id, inflates the matching layout,
 * pairs each checkbox with its text field and prefills the fields from the library database or
 * from the audio file's own tags. Choosing Save reads only the checked fields and hands them to a
 * mode-specific task that runs inside a ProgressTaskDialog with one dismiss listener attached. The
 * service connection is bound in onStart, unbound in onStop and released in onDestroy, and the
 * ingest database opened in onCreate is closed in onDestroy.
 */
package prirelor.gmmp.activities;

import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.Database;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.TagWriter;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class TagEditorActivity extends ThemedActivity {
    /**
     * Chooses layout, loader and save path: 0 genre, 1 artist, 2 album, 3 and 4 track, 5 album
     * folder.
     */
    private int editorType;
    MusicServiceConnection lifecycleHelper = new MusicServiceConnection(this);
    /**
     * Library id of the edited item; -1 means the intent carried none, and the id is then looked
     * up from fileName.
     */
    long itemId;
    /**
     * Starts as the "filename" extra; loadTrackValues replaces it with the track's path, or with
     * null for cue tracks, and saveTrackTags then checks whether it names a real file.
     */
    String fileName;
    Hashtable tagCache;
    /**
     * True from the Save tap until handleTagWriteError clears it.
     */
    boolean saving;
    View rootView;
    LibraryDatabase musicSource;
    Database database;
    /**
     * One listener is shared by every checkbox and is told of each checkbox and field pair by
     * bindCheckBox.
     */
    private CheckBoxFieldToggler checkedListener;

    /**
     * Called when a tag write fails: it clears saving, posts the error task to the UI thread, then
     * rethrows the same exception so the caller's flow stops there too.
     */
    final void handleTagWriteError(DetailException exception) {
        this.saving = false;
        runOnUiThread(new TagWriteErrorTask(this, exception));
        throw exception;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config
        final Intent intent = getIntent();
        // A missing extra yields 1, the artist editor.
        this.editorType = intent.getIntExtra("editor_type", 1);

        this.itemId = intent.getLongExtra("item_id", -1L);
        this.fileName = intent.getStringExtra("filename");
        this.tagCache = new Hashtable();
        this.checkedListener = new CheckBoxFieldToggler();
        this.musicSource = DataManager.getInstance().getDatabase();

        // Without a library database nothing can load, so the screen closes before any layout is
        // set. rootView and database stay null.
        if (this.musicSource == null) {
            Logger.error("TagEditorActivity", "MusicSource is null, closing Tag Editor");
            finish();
            return;
        } else {
            this.database = new MediaLibraryIngest(this);
            // When no id came with the intent, the path in fileName is resolved to a song id.
            if (this.itemId == -1L) {
                this.itemId = this.musicSource.getSongIdByPath(this.fileName);
            }

            // The layout must be set before the bind and load calls, since both look views up by
            // id. Types 3 and 4 share the track form, 5 reuses the album form but fills it from
            // files on disk, and any unlisted value also gets the track form.
            switch (this.editorType) {
                case 0:
                    setContentView(R.layout.activity_tag_editor_genre);
                    bindGenreFields();
                    loadGenreValue();
                    break;
                case 1:
                    setContentView(R.layout.activity_tag_editor_artist);
                    bindArtistFields();
                    loadArtistValues();
                    break;
                case 2:
                    setContentView(R.layout.activity_tag_editor_album);
                    bindAlbumFields();
                    loadAlbumValues();
                    break;
                case 3:
                case 4:
                    setContentView(R.layout.activity_tag_editor_track);
                    bindTrackFields();
                    loadTrackValues();
                    break;
                case 5:
                    setContentView(R.layout.activity_tag_editor_album);
                    bindAlbumFields();
                    loadAlbumFromFolder();
                    break;
                default:
                    setContentView(R.layout.activity_tag_editor_track);
                    bindTrackFields();
                    loadTrackValues();
                    break;
            }

            // Looked up after setContentView so it is found in whichever layout was inflated;
            // navigateUpTo hides the keyboard through it.
            this.rootView = ButterKnife.findById(this, R.id.tag_editor_root);

            // Setup some UI elements
            setHomeIndicator(ThemeHelper.getThemeDrawable(this, R.attr.actionCancelButtonDrawable));
            setTitleText(getString(R.string.tag_editor));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on start and unbound on stop, so the connection is held only while the screen is
        // visible; release in onDestroy ends it.
        this.lifecycleHelper.bind();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.lifecycleHelper.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.rootView = null;

        // This null check only passes after a completed onCreate, which is where database was
        // created.
        if (this.musicSource != null) {
            this.musicSource = null;
            this.database.close();
        }

        this.lifecycleHelper.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StorageUtil gets the first look at each result; only results it does not handle reach
        // the superclass.
        if (!StorageUtil.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            Logger.info("TagEditorActivity", "Saving tags");
            // Marked before the save starts; the dismiss listener is attached to whichever
            // progress dialog the chosen save opens.
            this.saving = true;
            saveTags(new TagEditorDismissListener(this));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Hides any open soft keyboard, then closes the editor instead of navigating to upIntent;
        // false reports that no up navigation was started.
        ViewUtil.hideKeyboard(this, this.rootView);
        finish();
        return false;
    }

    /**
     * Each bind method lists the checkbox and field pairs its layout holds; the save method for
     * the same mode reads the same pairs.
     */
    private void bindArtistFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
    }

    private void bindAlbumFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        bindCheckBox(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
    }

    private void bindTrackFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_trackname_checkbox, R.id.tag_editor_trackname_text);
        bindCheckBox(R.id.tag_editor_trackno_checkbox, R.id.tag_editor_trackno_text);
        bindCheckBox(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
        bindCheckBox(R.id.tag_editor_discno_checkbox, R.id.tag_editor_discno_text);
        bindCheckBox(R.id.tag_editor_comment_checkbox, R.id.tag_editor_comment_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
    }

    private void bindGenreFields() {
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
    }

    /**
     * Registers a checkbox and its text field with the shared toggler; if either view is absent
     * from the current layout, the pair is skipped.
     */
    private void bindCheckBox(int checkboxRes, int fieldRes) {
        CheckBox checkBox = (CheckBox) ButterKnife.findById(this, checkboxRes);
        EditText fieldText = (EditText) ButterKnife.findById(this, fieldRes);

        if (checkBox != null && fieldText != null) {
            checkBox.setOnCheckedChangeListener(this.checkedListener);
            this.checkedListener.bind(checkBox, fieldText);
        }
    }

    /**
     * Only the artist name is prefilled, from the artists row whose artist_id equals itemId; genre
     * and album artist start empty. Any query failure is logged and leaves the fields as they are.
     */
    private void loadArtistValues() {
        try {
            Context context = getApplicationContext();

            // Artist Name
            setFieldText(R.id.tag_editor_artist_text, this.musicSource.queryString(context, "artists", "artist", "artist_id", this.itemId));
            setFieldText(R.id.tag_editor_genre_text, "");
            setFieldText(R.id.tag_editor_albumartist_text, "");

        } catch (Exception ex) {
            Logger.logException("TagEditorActivity", ex);
        }
    }

    /**
     * Artist and album artist come from the first row of the album's tracks, queried one column at
     * a time; album name and year come from the albums row whose album_id equals itemId. Genre
     * starts empty.
     */
    private void loadAlbumValues() {
        Cursor c = null;

        try {
            final String artistName = "artist";
            final String albumArtistName = "albumartist";
            final String albumName = "album";
            Context context = getApplicationContext();

            c = this.musicSource.queryAlbumTracks(context, this.itemId, new String[]{artistName});
            String artist = "";

            if (c != null) {
                if (c.moveToFirst()) {
                    artist = c.getString(c.getColumnIndex(artistName));
                }

                // The first cursor is closed here because c is reused for the second query, which
                // the finally block closes.
                c.close();
            }

            c = this.musicSource.queryAlbumTracks(context, this.itemId, new String[]{albumArtistName});
            String albumArtist = "";

            if (c.moveToFirst()) {
                albumArtist = c.getString(c.getColumnIndex(albumArtistName));
            }

            String album = this.musicSource.queryString(context, "albums", albumName, "album_id", this.itemId);
            String year = this.musicSource.queryString(context, "albums", "album_year", "album_id", this.itemId);

            setFieldText(R.id.tag_editor_artist_text, artist);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
            setFieldText(R.id.tag_editor_album_text, album);
            setFieldText(R.id.tag_editor_genre_text, "");
            setFieldText(R.id.tag_editor_year_text, year);

        } catch (Exception ex) {
            Logger.logException("TagEditorActivity", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * A UriTrack reads tags from its file; any other track is read as a CueTrack from its cue
     * data. Fields are written only once a source supplied values, so a missing file leaves the
     * layout's text untouched.
     */
    private void loadTrackValues() {
        String title = null;
        String artist = null;
        String trackNo = null;
        String album = null;
        String genre = null;
        String year = null;
        String comment = null;
        String albumArtist = null;
        String discNo = null;
        boolean setFields = false;

        if (this.musicSource == null) {
            Logger.error("TagEditorActivity", "Music Source is null");
            return;
        }

        TrackItem track = this.musicSource.getSelectionById(this, this.itemId);

        if (track == null) {
            return;
        }

        Class trackClass = track.getClass();

        // Exact class comparison, so only UriTrack itself takes the file branch.
        if (trackClass == UriTrack.class) {
            // Overwrites the intent's fileName with the track's path, which saveTrackTags later
            // tests with isFile.
            fileName = track.toString();
            if (fileName != null && new File(fileName).isFile()) {
                Tag tag = new Tag(fileName);
                artist = tag.getArtist();
                title = tag.getTrackName();
                // Numbers are shown as decimal text, e.g. track 7 becomes "7".
                trackNo = String.format("%d", tag.getTrackNo());
                genre = tag.getGenre();
                year = String.format("%d", tag.getYear());
                comment = tag.getComment();
                albumArtist = tag.getAlbumArtist();
                album = tag.getAlbum();
                // An empty album artist falls back to the track artist, e.g. artist "X" with album
                // artist "" shows "X" in both fields.
                if ("".equals(albumArtist)) {
                    albumArtist = artist;
                }

                setFields = true;

                Integer discNumber = tag.getDiscNumber();
                // Without a disc number discNo stays null, and setText(null) leaves the disc field
                // empty.
                if (discNumber != null) {
                    discNo = String.format("%d", discNumber);
                }
            }
        } else {
            // Clearing fileName for cue tracks makes saveTrackTags pass fileExists as false.
            fileName = null;
            CueTrack cueTrack = (CueTrack) track;
            artist = cueTrack.getArtist();
            title = cueTrack.getTitle();
            trackNo = String.format("%d", cueTrack.getTrackNumber());
            genre = cueTrack.getGenre();
            year = String.format("%d", cueTrack.getYear());
            albumArtist = cueTrack.getTag().getAlbumArtist();
            if ("".equals(albumArtist)) {
                albumArtist = artist;
            }

            setFields = true;

            Integer discNumber = cueTrack.getTag().getDiscNumber();
            if (discNumber != null) {
                discNo = String.format("%d", discNumber);
            }

            album = cueTrack.getTag().getAlbum();
            comment = cueTrack.getTag().getComment();
        }

        if (setFields) {
            setFieldText(R.id.tag_editor_artist_text, artist);
            setFieldText(R.id.tag_editor_trackname_text, title);
            setFieldText(R.id.tag_editor_trackno_text, trackNo);
            setFieldText(R.id.tag_editor_album_text, album);
            setFieldText(R.id.tag_editor_genre_text, genre);
            setFieldText(R.id.tag_editor_year_text, year);
            setFieldText(R.id.tag_editor_discno_text, discNo);
            setFieldText(R.id.tag_editor_comment_text, comment);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
        }
    }

    /**
     * Treats fileName as a folder and prefills the album form from the tags of the first audio
     * file found under it; with no fileName or no file found, the fields keep their layout text.
     */
    private void loadAlbumFromFolder() {
        if (this.fileName == null) {
            return;
        }

        ArrayList files = new ArrayList();

        String artist = null;
        String albumArtist = null;
        String album = null;
        String genre = null;
        String year = null;

        File file = new File(this.fileName);
        // true stops the search at the first file found.
        collectAudioFiles(file, files, true);

        boolean setFields = false;

        if (files.size() > 0) {
            Tag tag = new Tag(((File) files.get(0)).getAbsolutePath());
            artist = tag.getArtist();
            albumArtist = tag.getAlbumArtist();
            genre = tag.getGenre();
            year = String.format("%d", tag.getYear());
            album = tag.getAlbum();
            setFields = true;
        }

        if (setFields) {
            setFieldText(R.id.tag_editor_artist_text, artist);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
            setFieldText(R.id.tag_editor_album_text, album);
            setFieldText(R.id.tag_editor_genre_text, genre);
            setFieldText(R.id.tag_editor_year_text, year);
        }
    }

    /**
     * Depth-first walk over the entries MusicFileFilter accepts, adding plain files to files. With
     * findSingleFile set, each level breaks as soon as the list is non-empty, so a file found deep
     * in a subfolder also stops every parent loop. listFiles returns null for a non-directory or
     * on an I/O error, which ends that branch, and its order is not guaranteed.
     */
    final void collectAudioFiles(File file, ArrayList<File> files, boolean findSingleFile) {
        File[] list = file.listFiles(new MusicFileFilter());
        if (list != null && list.length > 0) {
            for (File f : list) {
                if (f.isDirectory()) {
                    collectAudioFiles(f, files, findSingleFile);
                } else if (f.isFile()) {
                    files.add(f);
                }

                if (findSingleFile && files.size() > 0) {
                    break;
                }
            }
        }
    }

    /**
     * Prefills the genre from the genres row whose genre_id equals itemId; a failure is only
     * logged.
     */
    private void loadGenreValue() {
        try {
            Context context = getApplicationContext();
            String genre = this.musicSource.queryString(context, "genres", "genre", "genre_id", this.itemId);
            setFieldText(R.id.tag_editor_genre_text, genre);
        } catch (Exception ex) {
            Logger.logException("TagEditorActivity", ex);
        }
    }

    /**
     * Skips ids absent from the current layout, so a loader may set fields the form lacks.
     */
    private void setFieldText(int resourceId, String value) {
        EditText textBox = (EditText) ButterKnife.findById(this, resourceId);
        if (textBox != null) {
            textBox.setText(value);
        }
    }

    /**
     * Dispatches on the same editorType as onCreate; 0 and any value outside 1 to 5 take the genre
     * path.
     */
    private void saveTags(OnDismissListener listener) {
        switch (this.editorType) {
            case 0:
            default:
                saveGenreTags(listener);
                break;
            case 1:
                saveArtistTags(listener);
                break;
            case 2:
                saveAlbumTags(listener);
                break;
            case 3:
            case 4:
                saveTrackTags(listener);
                break;
            case 5:
                saveAlbumFields(listener);
                break;
        }
    }

    private void saveArtistTags(OnDismissListener listener) {
        String artist = readCheckedText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        String genre = readCheckedText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        String albumArtist = readCheckedText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);

        // With no field checked the method returns before any dialog exists, so the dismiss
        // listener never runs.
        if (artist == null && genre == null && albumArtist == null) {
            return;
        } else {
            TagTrackReloader task = new TagTrackReloader(this, artist, albumArtist, genre);
            ProgressTaskDialog dialog = new ProgressTaskDialog(this, task);
            dialog.setMessage(getString(R.string.editing_tags));
            dialog.setOnDismissListener(listener);
            dialog.startTask();
        }
    }

    private void saveAlbumTags(OnDismissListener listener) {
        String artist = readCheckedText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        String albumArtist = readCheckedText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        String album = readCheckedText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        String genre = readCheckedText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        String year = readCheckedText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);

        // Unlike the artist and genre saves, this starts its task even when every value is null.
        TagSaveWithYearTask task = new TagSaveWithYearTask(this, artist, albumArtist, album, genre, year);
        ProgressTaskDialog dialog = new ProgressTaskDialog(this, task);
        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(listener);
        dialog.startTask();
    }

    private void saveTrackTags(OnDismissListener listener) {
        // True only for a UriTrack whose file exists, since loadTrackValues set fileName to null
        // for cue tracks.
        boolean fileExists = this.fileName != null && new File(this.fileName).isFile();

        String artist = readCheckedText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        String title = readCheckedText(R.id.tag_editor_trackname_checkbox, R.id.tag_editor_trackname_text);
        String track = readCheckedText(R.id.tag_editor_trackno_checkbox, R.id.tag_editor_trackno_text);
        String genre = readCheckedText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        String year = readCheckedText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
        String disc = readCheckedText(R.id.tag_editor_discno_checkbox, R.id.tag_editor_discno_text);
        String comment = readCheckedText(R.id.tag_editor_comment_checkbox, R.id.tag_editor_comment_text);
        String albumArtist = readCheckedText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        String album = readCheckedText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);


        // Unchecked fields arrive here as null.
        TagSaveTask task = new TagSaveTask(this, fileExists, artist, albumArtist, album, title, track, genre, year, comment, disc);
        ProgressTaskDialog dialog = new ProgressTaskDialog(this, task);
        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(listener);
        dialog.startTask();
    }

    private void saveGenreTags(OnDismissListener listener) {
        String genre = readCheckedText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        // Same early return as the artist save when the genre box is unchecked.
        if (genre == null) {
            return;
        } else {
            GenreTagTask task = new GenreTagTask(this, genre);
            ProgressTaskDialog dialog = new ProgressTaskDialog(this, task);
            dialog.setMessage(getString(R.string.editing_tags));
            dialog.setOnDismissListener(listener);
            dialog.startTask();
        }
    }

    private void saveAlbumFields(OnDismissListener listener) {
        String artist = readCheckedText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        String albumArtist = readCheckedText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        String album = readCheckedText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        String genre = readCheckedText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        String year = readCheckedText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
        // Set when album artist, album or year is checked; e.g. checking only genre gives false.
        boolean fetchArt = albumArtist != null || album != null || year != null;

        TagWriteTask task = new TagWriteTask(this, fetchArt, artist, albumArtist, album, genre, year);
        ProgressTaskDialog dialog = new ProgressTaskDialog(this, task);
        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(listener);
        dialog.startTask();
    }

    /**
     * Returns the field's trimmed text only when its checkbox exists and is checked, e.g. a
     * checked "  Rock " gives "Rock"; an unchecked or missing checkbox gives null, which the save
     * methods pass on.
     */
    private String readCheckedText(int checkBoxRes, int textRes) {
        CheckBox checkBox = (CheckBox) ButterKnife.findById(this, checkBoxRes);

        if (checkBox != null && checkBox.isChecked()) {
            EditText text = (EditText) ButterKnife.findById(this, textRes);
            // getEditableText gives null when the view's text is not Editable, and that case also
            // returns null.
            Editable editable = text.getEditableText();

            if (editable != null) {
                return editable.toString().trim();
            }
        }

        return null;
    }

    /**
     * Writes one file's tags: TagWriter.editTags receives the path and a callback holding the
     * values. The callback constructor takes genre and comment before trackNumber, so its argument
     * order differs from this method's.
     */
    final void applyTags(String path, String artist, String albumArtist, String album, String trackName, String trackNumber, String genre, String year, String comment, String disc) {
        TagWriteCallback writeCallback = new TagWriteCallback(this, artist, albumArtist, album, trackName, genre, comment, trackNumber, year, disc, path);
        TagWriter.editTags(this, path, writeCallback);
    }
}
