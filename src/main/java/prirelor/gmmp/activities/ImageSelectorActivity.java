/*
 * Lets the user choose cover art for one album, given by the album_id extra. A spinner picks the
 * source: a picked local image, images found for the album's folder, an online search, or the art
 * already stored. The chosen source fills a view pager with candidate images. The spinner listener
 * drives everything through onImageSelected, which starts background searches, while the pager
 * listener records the visible page in selectedPage for save and delete. Refresh and delete work
 * on the stored art path, which saveAlbumArtPath writes to the library in a transaction, and a
 * music service connection is bound between onStart and onStop.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.adapters.ImagePagerAdapter;
import prirelor.gmmp.artwork.ArtworkImage;
import prirelor.gmmp.artwork.ArtworkSource;
import prirelor.gmmp.artwork.CompositeArtworkSource;
import prirelor.gmmp.artwork.FolderArtworkSource;
import prirelor.gmmp.artwork.ITunesArtworkSource;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.ImageFileFilter;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtCache;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.FileDeleteCallback;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.NetworkUtils;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ImageSelectorActivity extends ThemedActivity
{
    /**
     * Request code matched in onActivityResult to recognise the result of the picker started by
     * launchImagePicker.
     */
    private static final int SELECT_PICTURE = 100;
    private final MusicServiceConnection lifecycleHelper = new MusicServiceConnection(this);
    AlbumArtCache artManager;
    long albumId;
    String albumName;
    private String albumArtPath;
    String albumArtist;
    /**
     * Search text shared by the search box and the online source: built from artist and album name
     * in onCreate, updated on search and on state restore, and copied back into the box when
     * position 2 is chosen.
     */
    String searchTerm;
    /**
     * True while spinner position 3, the stored art, is selected; onCreateOptionsMenu uses it to
     * decide which of save, delete and refresh to show.
     */
    private boolean albumArtSelected;
    /**
     * Index of the visible pager page, reset to 0 in onCreate and updated by
     * onImageSelectorPageSelected; saveImage and deleteImage read the image at this index.
     */
    private int selectedPage;
    Spinner m_Spinner;
    LinearLayout m_SearchLayout;
    ViewPager m_ImageSelectorPager;
    EditText m_SearchEditText;
    TextView m_PoweredByText;
    TextView m_Hyperlink;
    /**
     * Callback handed to the delete confirmation dialog; set to null in onDestroy.
     */
    private FileDeleteCallback imageListener = new ImageDeleteCallback(this);

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_selector);
        ButterKnife.inject(this);

        // Starts with a result of 0 (RESULT_CANCELED), so leaving without saving reports no change
        // to the caller.
        setResult(0);

        artManager = AlbumArtCache.getInstance();

        // Initialize the spinner.
        m_Spinner.setPrompt(getString(R.string.image_selector_prompt));
        
        selectedPage = 0;
        albumArtSelected = true;

        String[] sources = getResources().getStringArray(R.array.image_selector_source_entries);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                ThemeManager.getInstance().getContext(),
                R.layout.spinner_textitem,
                sources);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_Spinner.setAdapter(adapter);
        
        // -1 is used when the extra is missing.
        albumId = getIntent().getLongExtra("album_id", -1L);

        LibraryDatabase database = DataManager.getInstance().getDatabase();
        
        // Without a library database there is nothing to look up, so the activity closes before
        // any album field is set.
        if (database == null)
        {
            Logger.error("ImageSelectorActivity", "Music source not found, closing ImageSelectorActivity");
            finish();
            return;
        }

        // Get album name.
        final String[] projection = new String[]
        {
            "album", "album_art", "albumartist"
        };

        Cursor albumCursor = database.queryAlbumTracks(this, albumId, projection);
        
        if (albumCursor == null)
        {
            Logger.warn("ImageSelectorActivity", "Album info not found, closing ImageSelectorActivity");
            finish();
            return;
        }

        // Each column is found under the database's normalized form of its projection name; the
        // cursor is read at its current position and closed right after.
        albumName = albumCursor.getString(albumCursor.getColumnIndex(database.normalizeName("album")));
        albumArtPath = albumCursor.getString(albumCursor.getColumnIndex(database.normalizeName("album_art")));
        albumArtist = albumCursor.getString(albumCursor.getColumnIndex(database.normalizeName("albumartist")));
        albumCursor.close();

        // Set default search term.
        searchTerm = albumArtist + " " + AlbumArtFinder.normalizeAlbumName(albumName);

        // Set default selection.
        if (albumArtPath == null)
        {
            // An album with no stored art path opens on position 1, so a folder search starts; one
            // with a path opens on position 3 and shows that art. The spinner listener turns this
            // selection into an onImageSelected call.
            m_Spinner.setSelection(1);
        }
        else
        {
            m_Spinner.setSelection(3);
        }

        setHomeIndicator(null);
        setTitleText(getString(R.string.album_art));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Bound only while the activity is visible; onStop unbinds and onDestroy releases the
        // connection.
        lifecycleHelper.bind();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        lifecycleHelper.unbind();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Logger.debug("ImageSelectorActivity", "onDestroy()");

        // The adapter is detached and removed from the pager before ButterKnife.reset, because
        // reset sets m_ImageSelectorPager to null.
        ImagePagerAdapter adapter = (ImagePagerAdapter)m_ImageSelectorPager.getAdapter();

        if (adapter != null)
        {
            adapter.detach();
        }

        m_ImageSelectorPager.setAdapter(null);

        artManager = null;

        imageListener = null;

        lifecycleHelper.release();
        ButterKnife.reset(this);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with the SELECT_PICTURE code is handled; a canceled picker
        // leaves the pager as it was.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_PICTURE)
            {
                Uri selectedImageUri = data.getData();

                String filePath = null;
                String scheme = selectedImageUri.getScheme();

                // Content URIs are resolved to a path through FileUtils and file URIs give their
                // path directly; any other scheme leaves filePath null, which is treated as not an
                // image.
                if (scheme != null)
                {
                    if (scheme.equals("content"))
                    {
                        filePath = FileUtils.getPathFromUri(this, selectedImageUri);
                    }
                    else if (scheme.equals("file"))
                    {
                        filePath = selectedImageUri.getPath();
                    }
                }

                // A picked file passes only if its extension is one of ImageFileFilter.extensions;
                // it then becomes the single page of a new pager adapter.
                if ((filePath != null) && StringUtil.hasExtensionIn(filePath, ImageFileFilter.extensions))
                {
                    ArrayList<ArtworkImage> images = new ArrayList<>();

                    images.add(new ArtworkImage(true, filePath, 200, 200));

                    ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
                    m_ImageSelectorPager.setAdapter(adapter);
                }
                else
                {
                    Logger.error("ImageSelectorActivity", "Selected file is not an image");
                    // A rejected file returns the spinner to position 3, which shows the stored
                    // art again through onImageSelected.
                    m_Spinner.setSelection(3);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The EditText restores its own text, so searchTerm is taken from it to stay in step after
        // the activity is recreated.
        EditText searchText = ButterKnife.findById(this, R.id.search_edit_text);

        if (searchText != null)
        {
            searchTerm = searchText.getText().toString();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_image_select, menu);

        // Save is offered only for candidate images, not for the stored art; delete and refresh
        // need the stored art to be selected and to have a path. onImageSelected re-runs this
        // through invalidateOptionsMenu.
        if (albumArtSelected)
        {
            menu.findItem(R.id.menu_save).setVisible(false);
        }
        
        if ((!albumArtSelected) || (albumArtPath == null))
        {
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Handled items return true; any other id returns false so default handling runs.
        switch (item.getItemId())
        {
            case R.id.menu_save:
            {
                saveImage();
                break;
            }
            
            case R.id.menu_delete:
            {
                deleteImage();
                break;
            }
            
            case R.id.menu_refresh:
            {
                refreshImage();
                break;
            }

            default:
                return false;
        }
        
        return true;
    }

    @Override
    public boolean navigateUpTo (Intent upIntent)
    {
        finish();
        return false;
    }

    protected void saveImage()
    {
        try
        {
            ImagePagerAdapter adapter = (ImagePagerAdapter)m_ImageSelectorPager.getAdapter();

            // With no adapter, or no image at selectedPage, there is nothing to save, so the
            // activity closes with the result set in onCreate.
            if (adapter == null)
            {
                finish();
                return;
            }

            ArtworkImage image = adapter.getItem(selectedPage);

            if (image == null)
            {
                finish();
                return;
            }

            // The download runs as the dialog's task; what follows when the dialog closes is left
            // to ImageSelectorDismissListener.
            ImageDownloadTask downloadTask = new ImageDownloadTask(this, image);
            ProgressTaskDialog progressDialog = new ProgressTaskDialog(this, downloadTask);
            progressDialog.setOnDismissListener(new ImageSelectorDismissListener(this));

            progressDialog.startTask();
        }
        catch (Throwable e)
        {
            // Any failure, including one thrown while building the dialog, is logged and closes
            // the activity.
            Logger.logException("ImageSelectorActivity", e);
            finish();
        }
    }
    
    protected void deleteImage()
    {
        try
        {
            ImagePagerAdapter adapter = (ImagePagerAdapter)m_ImageSelectorPager.getAdapter();
            ArtworkImage image = adapter.getItem(selectedPage);
            
            // Only art kept as a separate file is offered for deletion: embedded art is skipped,
            // as is a path that does not exist or is not a regular file. The user confirms through
            // ViewUtil.confirmDelete before imageListener is involved.
            ArtSource source = new ArtSource(image.url);

            if (!source.isEmbedded())
            {
                File fileToDelete = new File(source.getFilePath());

                if (fileToDelete.exists() && fileToDelete.isFile())
                {
                    ViewUtil.confirmDelete(this, fileToDelete, imageListener);
                }
            }
        }
        catch (Exception e)
        {
            // Failures such as a missing adapter or image are logged and nothing is deleted.
            Logger.logException("ImageSelectorActivity", e);
        }
    }
    
    protected void refreshImage()
    {
        ArtSource artSource = new ArtSource(albumArtPath);

        // The current time in milliseconds goes to cacheKey, which derives a new value for
        // albumArtPath from the existing art source.
        long timestamp = Calendar.getInstance().getTime().getTime();
        albumArtPath = artSource.cacheKey(timestamp);
        
        // The new path is saved to the library first, then posted with NowPlayingTextEvent, then
        // shown in the pager.
        saveAlbumArtPath(albumArtPath);

        NowPlayingTextEvent.post(albumArtPath);

        showSelectedArt(0);
    }
    
    final void saveAlbumArtPath (String albumArtPath)
    {
        MediaLibraryIngest ingest = new MediaLibraryIngest(this);

        try
        {
            // setTransactionSuccessful is reached only when setAlbumArt does not throw;
            // endTransaction runs in finally either way, and close follows once the transaction
            // has ended.
            ingest.beginTransaction();

            ingest.setAlbumArt(albumId, albumArtPath);

            ingest.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Logger.logException("ImageSelectorActivity", e);
        }
        finally
        {
            ingest.endTransaction();
        }

        ingest.close();
    }

    private void showSelectedArt (int selection)
    {
        setSourceInfo(selection, albumArtPath);

        // Replaces the pager contents with a single page for the stored art path.
        ArrayList<ArtworkImage> images = new ArrayList<>();
        images.add(new ArtworkImage(true, albumArtPath, 200, 200));

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
        m_ImageSelectorPager.setAdapter(adapter);
    }

    void setSourceInfo (int selection, String url)
    {
        // The null check covers calls made after ButterKnife.reset has cleared the fields; the
        // powered-by text is emptied and the url becomes the link text.
        if ((m_PoweredByText != null) && (m_Hyperlink != null))
        {
            m_PoweredByText.setText("");
            m_Hyperlink.setText(url);
        }
    }

    protected void onClickClear()
    {
        m_SearchEditText.setText("");
    }

    protected void onClickSearch()
    {
        searchTerm = m_SearchEditText.getText().toString();

        // An empty box starts nothing; otherwise the search reuses the online source of spinner
        // position 2 and hides the keyboard.
        if (!"".equals(searchTerm))
        {
            startSearch(new CompositeArtworkSource(false, Arrays.asList(new ArtworkSource[]{new ITunesArtworkSource()})), 2);
            ViewUtil.hideKeyboard(this, m_SearchEditText);
        }
    }

    private void startSearch (ArtworkSource source, int selection)
    {
        if (source != null)
        {
            // The image size preference is stored as a string and read as an int, defaulting to
            // "0", then handed to the source through setNetworkType before searching.
            int imageSize = PreferenceUtil.getStringAsInt(this, "gen_albumart_image_size", "0");
            source.setNetworkType(imageSize);

            ImageSearchTask searchTask = new ImageSearchTask(this, source, selection);

            // The search runs on a new thread rather than the UI thread; the spinner position is
            // passed to the task along with the activity.
            new Thread(searchTask).start();
        }
    }

    public void onImageSelected (AdapterView<?> parent, View view, int position, long id)
    {
        // Show the current album art when it is selected.
        if (position == 3 && albumArtPath != null)
        {
            // Position 3 shows the stored art at once, but only when a path exists; with no path
            // the pager keeps what it had.
            showSelectedArt(position);
        }

        // Set before invalidateOptionsMenu below, so the rebuilt menu matches the new position.
        albumArtSelected = (position == 3);

        ArtworkSource source = null;

        int layoutVisibility = View.VISIBLE;

        switch (position)
        {
            case 0:

                // Select image from file.
                layoutVisibility = View.GONE;
                // Position 0 opens the picker and starts no search; the image arrives later in
                // onActivityResult.
                launchImagePicker();
                break;

            case 1:

                // Folder.
                layoutVisibility = View.GONE;
                source = new FolderArtworkSource(getApplicationContext(), albumId);
                break;

            case 2:

                // Without a connection the online search is dropped and the spinner jumps back to
                // position 3; albumArtSelected is set false here, and the listener call for
                // position 3 that follows sets it true again.
                if (NetworkUtils.isConnected(getApplicationContext()))
                {
                    // Online search.
                    source = new CompositeArtworkSource(false, Arrays.asList(new ArtworkSource[]{new ITunesArtworkSource()}));

                    // Keep existing search term.
                    m_SearchEditText.setText(searchTerm);
                }
                else
                {
                    // Network not available.
                    Logger.warn("ImageSelectorActivity", "No network connectivity");
                    albumArtSelected = false;
                    m_Spinner.setSelection(3);

                    layoutVisibility = View.GONE;
                }

                break;

            default:

                // Position 3 and any other index hide the search box and start no search.
                layoutVisibility = View.GONE;
                break;
        }

        invalidateOptionsMenu();

        // The search box ends up visible only for a connected online search.
        m_SearchLayout.setVisibility(layoutVisibility);

        // Only position 1, and position 2 when connected, produce a source, so only they start a
        // background search.
        if (source != null)
        {
            startSearch(source, position);
        }
    }

    private void launchImagePicker()
    {
        try
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, SELECT_PICTURE);
        }
        catch (Exception e)
        {
            Logger.logException("ImageSelectorActivity", e);
        }
    }

    public void onImageSelectorPageSelected (int page)
    {
        // Called through the pager listener, keeping selectedPage in step with the visible page
        // for save and delete.
        selectedPage = page;
    }
}
