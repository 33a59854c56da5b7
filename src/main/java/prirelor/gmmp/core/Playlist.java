package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.cue.EmbeddedCueFile;
import prirelor.gmmp.data.playlist2.GmmlPlaylistStorage;
import prirelor.gmmp.data.playlist2.PlaylistStorage;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.QueueReloadEvent;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.NoRepeatShuffler;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Play queue held in memory and mirrored in PlaylistStorage, with the current index persisted in
 * preferences. Every insert and remove is applied to the list and to storage at the same index so
 * the two stay aligned.
 */
public class Playlist {
    // PRIVATE MEMBERS
    private Context context;

    private ArrayList tracks  = new ArrayList();
    boolean shuffleNoRepeats;
    /**
     * currentIndex is only range-checked on load, reload and shuffleQueue; setCurrentIndex stores
     * any value. nextIndex changes only in chooseNextIndex.
     */
    private int currentIndex,  nextIndex;

    private NoRepeatShuffler noRepeatShuffler;
    private Random random;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PlaylistPreferenceListener(this);

    /**
     * Stack of earlier current indexes for popHistory, held as boxed Integers.
     */
    private Stack indexHistory;

    public static final String[] PLAYLIST_EXTENSIONS = { "m3u", "pls", "wpl", "m3u8" };

    private PlaylistStorage database;

    public Playlist(Context context) {
        this.context = context;
        this.random = new Random();
        this.currentIndex = 0;
        this.nextIndex = 0;
        this.indexHistory = new Stack();
        this.noRepeatShuffler = new NoRepeatShuffler();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.database = new GmmlPlaylistStorage(context);
        // Storage must be initialised before loadPlaylist reads from it. The queue must be loaded
        // before the shuffle reset, which sizes itself from the track count and marks
        // currentIndex.
        this.database.open();
        loadPlaylist();

        // This is read before resetShuffleState, which does nothing while the flag still holds its
        // default false.
        this.shuffleNoRepeats = prefs.getBoolean("gen_shuffle_no_repeats", true);
        resetShuffleState(true);

        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        EventBus.getDefault().register(this);
    }

    public void loadPlaylist() {
        Logger.debug("Playlist", "Retrieving playlist from database()");

        tracks.clear();
        // The old list object is emptied and then replaced, so a caller still holding an earlier
        // getTracks() result sees an empty list. onEventBackgroundThread instead refills the same
        // list.
        tracks = database.getFullQueueInfo();
        currentIndex = PreferenceUtil.getInt(context, "pref_playlist_current_index", 0);

        // The saved index may belong to a longer queue. Out-of-range values fall back to 0, e.g.
        // saved 12 with 5 tracks. An empty queue also gets 0 though no track is there, and the
        // corrected value is not saved back.
        if ((currentIndex >= tracks.size()) || (currentIndex < 0)) {
            currentIndex = 0;
        }
    }

    /**
     * Does nothing while no-repeat shuffle is off.
     */
    public void resetShuffleState(boolean markCurrentTrackPlayed) {
        if (shuffleNoRepeats) {
            Logger.info("Playlist", "Reseting non played track list");
            // The shuffler is given the highest index, not the count: 10 tracks pass 9, and an
            // empty queue passes -1. Every reset forgets which tracks were already played.
            noRepeatShuffler.reset(tracks.size() - 1);
            if (markCurrentTrackPlayed)
                noRepeatShuffler.markPlayed(currentIndex);
        }
    }

    /**
     * Nulls the storage and context, so no other method may be called afterwards.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        this.database.close();
        this.database = null;
        PreferenceUtil.unregisterListener(this.context, this.preferenceListener);
        this.preferenceListener = null;
        this.context = null;
    }

    // append a track
    public void addTrack(TrackItem track) {
        insertTrack(track, tracks.size());
    }

    public void insertTrack(TrackItem track, int index) {
        // Indexes past the end append. A negative index makes ArrayList.add throw before storage
        // is touched.
        if (index > tracks.size()) {
            index = tracks.size();
        }

        // add the new track in to tracks array ..
        tracks.add(index, track);

        // ... and add to the database at that point
        database.addTrack(index, track);

        // Every insert restarts the no-repeat round because the shuffler is sized to the track
        // count.
        resetShuffleState(true);
    }

    public void addTracks(ArrayList paths) {
        insertTracks(paths, tracks.size());
    }

    public void insertTracks(ArrayList inputTracks, int index) {
        // Null or empty input is a no-op and leaves the shuffle state alone.
        if (inputTracks == null) {
            return;
        }

        if (inputTracks.size() <= 0) {
            return;
        }

        if (index > tracks.size()) {
            index = tracks.size();
        }

        // add the new tracks in to the tracks array ..
        tracks.addAll(index, inputTracks);

        // ... and add to the database at that point
        database.addTracks(index, inputTracks);

        resetShuffleState(true);
    }

    public void addFile(File file) {
        addFileAt(file, tracks.size());
    }

    public void addFiles(File[] files) {
        addFilesAt(files, tracks.size());
    }

    /**
     * Returns the index just after the last track inserted, so calls can be chained and files keep
     * their order.
     */
    public int addFileAt(File inputFile, int index) {
        if (inputFile.isFile()) {
            if (FileUtils.isCueFile(inputFile)) {
                CueFile cueFile = new EmbeddedCueFile(context, inputFile);
                if (cueFile.getTracks().size() > 0) {
                    ArrayList tracks = new ArrayList();
                    tracks.addAll(cueFile.getTracks());
                    insertTracks(tracks, index);
                    index += tracks.size(); // add any cue tracks .. ignore errors
                }
            }
            else {
                insertTrack(new UriTrack(-1L, Uri.parse(inputFile.getPath())), index);
                ++index;
            }
        } else if (inputFile.isDirectory()) {
            // try and use cue files if we can
            HashSet exclusions = new HashSet();

            // first process any ".cue" files
            File[] cueFiles = inputFile.listFiles(new MusicFileFilter(false, false, false, true));
            // listFiles gives null when the directory can't be listed, and the cue pass is then
            // skipped.
            if (cueFiles != null) {
                for (int i = 0; i < cueFiles.length; ++i) {
                    File file = cueFiles[i];
                    CueFile cueFile = CueFile.createFor(context, file);
                    if (cueFile == null) continue;

                    ArrayList tracks = new ArrayList();

                    // A cue sheet with no tracks is skipped without excluding its audio files, so
                    // those are added as plain files below.
                    if ((cueFile.getTracks() == null) || (cueFile.getTracks().size() <= 0))
                        continue;

                    tracks.addAll(cueFile.getTracks());

                    // build a set of file associated with each cue file
                    // and exclude it later
                    ArrayList arrayList = cueFile.getFiles();
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        File file1 = (File) iterator.next();

                        if (exclusions.contains(file1)) continue;
                        exclusions.add(file1);
                    }

                    insertTracks(tracks, index);
                    // The insertion point moves past the cue tracks so the next cue sheet's tracks
                    // follow them.
                    index += tracks.size(); // add any cue tracks .. ignore errors
                }
            }

            // now process the rest of the files
            MusicFileFilter musicfilter = new MusicFileFilter(); // make sure it is default

            if (exclusions.size() > 0) {
                musicfilter.setExcludedFiles(exclusions);
            }

            // The remaining entries, subdirectories included, are sorted and fed back through
            // addFileAt. The walk therefore finishes each subdirectory before moving on to the
            // next entry.
            File[] files = inputFile.listFiles(musicfilter);
            if (files != null) {
                Arrays.sort(files, FileSorter.getComparator());

                for (int i = 0; i < files.length; ++i) {
                    index = addFileAt(files[i], index);
                }
            }
        }

        return index;

    }

    /**
     * Sorts the caller's array in place; a null array throws.
     */
    public int addFilesAt(File[] files, int index) {
        Arrays.sort(files, FileSorter.getComparator());

        for (int i = 0; i < files.length; ++i) {
            index = addFileAt(files[i], index);
        }
        return index;
    }

    public void clear() {
        tracks.clear();
        currentIndex = 0;

        database.clear();
        clearHistory();
        // Index 0 is persisted so a reload starts at the top.
        saveIndex(currentIndex);
    }

    public void clearHistory() {
        indexHistory.clear();
    }

    private void saveIndex(int index) {
        Logger.verbose("Playlist", "updateIndex()");

        PreferenceUtil.putInt(context, "pref_playlist_current_index", index);
    }

    /**
     * Returns the track stored at inputIndex
     *
     * @param inputIndex
     *            index of the track being queried
     *
     * @return the track at index inputIndex, or null if there is none.
     */
    public TrackItem getTrack(int inputIndex) {
        // A negative index passes the size check, throws inside get, is logged and gives null.
        try {
            if (inputIndex < tracks.size()) {
                return (TrackItem) tracks.get(inputIndex);
            }
        } catch (Exception e) {
            Logger.logException("Playlist", e);
        }

        return null;
    }

    /**
     * Returns the number of tracks in the playlist
     *
     * @return the number of tracks in the playlist.
     */
    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Returns the current index
     *
     * @return the current index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Sets the current index
     */
    public void setCurrentIndex(int inputIndex) {
        // Not range-checked; the value is saved as given.
        currentIndex = inputIndex;
        saveIndex(currentIndex);
    }

    public int getNextIndex() {
        return nextIndex;
    }

    /**
     * Returns the number of tracks in the queue
     *
     * @return the number of tracks in the queue
     */
    public int getQueueSize() {
        return tracks.size();
    }

    /**
     * Advances the current index by 1, and returns the updated value.
     *
     * @return the current index
     */
    public int next() {
        // just go to next in sequence
        if (currentIndex < (tracks.size() - 1)) {
            // Stops at the last track rather than wrapping. On an empty queue the index stays
            // where it is.
            currentIndex++;
            saveIndex(currentIndex);
        }

        return currentIndex;
    }

    /**
     * Sets the current index back 1, and returns the updated value.
     *
     * @return the current index
     */
    public int previous() {
        // just go to the previous in sequence
        currentIndex = Math.max(0, currentIndex - 1);
        saveIndex(currentIndex);

        return currentIndex;
    }

    /**
     * Chooses the next index
     */
    public void chooseNextIndex() {
        int newNextIndex = currentIndex;
        int playlistSize = tracks.size();

        // With zero or one track, nextIndex keeps whatever it held before.
        if (playlistSize > 1) {
            if (shuffleNoRepeats) {
                int remaining = noRepeatShuffler.remaining();
                // With one unplayed track left, it is taken and a new round begins. Passing false
                // leaves the still-current track unplayed in the new round, so it can come up
                // again.
                if (remaining == 1) {
                    newNextIndex = noRepeatShuffler.takeUnplayed();
                    resetShuffleState(false);
                } else if (remaining > 1) {
                    newNextIndex = noRepeatShuffler.pickRandom(currentIndex);
                } else {
                    // With nothing left to pick, nextIndex is set to the current index.
                    Logger.error("Playlist", "randomizing index error");
                }
            } else {
                // this only works when we have an actual choice, otherwise it loops
                // for a long time
                while (currentIndex == newNextIndex) {
                    newNextIndex = random.nextInt(playlistSize);
                }
            }

            Logger.info("Playlist", "index = " + newNextIndex);

            this.nextIndex = newNextIndex;
        }

    }

    /**
     * Pushes the current index to a stack so it can be retrieved later.
     */
    public void pushHistory() {
        indexHistory.push(currentIndex);
    }

    /**
     * Restores the most recently pushed index as the current index.
     *
     * @return false if there is no history to revisit
     */
    public boolean popHistory() {
        if (indexHistory.size() <= 0) {
            return false; // no history to revisit
        }

        if (shuffleNoRepeats) {
            // reset the played flag on the current track
            noRepeatShuffler.unmark(currentIndex);
        }

        // Stored indexes are not adjusted when tracks are inserted or removed, so they are clamped
        // to the last track. On an empty queue this yields -1.
        currentIndex = Math.min(((Integer) indexHistory.pop()).intValue(),
                (tracks.size() - 1));
        return true;
    }

    /**
     * Removes the specified track from the playlist.
     *
     * @param inputTrackIndex
     *            the index of the track to be removed
     */
    public void removeTrack(int inputTrackIndex) {
        // don't allow the user to remove the current song
        if (inputTrackIndex == currentIndex) {
            Logger.info("Playlist", "remove(): Index == m_QueueIndex, do nothing");
            return;
        }

        // The index must not be negative, since only the upper bound is checked. Removing a track
        // below the current one shifts current down, e.g. current 5, remove 2 gives 4.
        if (inputTrackIndex < tracks.size()) {
            Logger.info("Playlist", "remove(): Removing index:"
                    + inputTrackIndex);

            tracks.remove(inputTrackIndex);
            database.removeIndex(inputTrackIndex);

            // if the item removed was BEFORE the queue index in the list,
            // we need to adjust the queue index
            if (inputTrackIndex < currentIndex) {
                --currentIndex;
                saveIndex(currentIndex);
            }
        } else {
            // if someone passes us an invalid index, we should do nothing
            Logger.error("Playlist", "Index " + inputTrackIndex
                    + " >= playlist size (" + tracks.size() + ")");
        }

        // Also reached for an out-of-range index, but not when removing the current track was
        // refused.
        resetShuffleState(true);
    }

    /**
     * Removes the current track; the track after it becomes current, or the new last track when
     * the last one was removed.
     */
    public void removeCurrent() {
        if (currentIndex < tracks.size()) {
            tracks.remove(currentIndex);
            database.removeIndex(currentIndex);

            if (currentIndex >= tracks.size()) {
                currentIndex = Math.max(0, tracks.size() - 1);
            }
            saveIndex(currentIndex);
            resetShuffleState(true);
        }
    }

    /**
     * Puts the queue in the given order: ordering[i] is the old index of the track that goes to
     * index i. The current index follows the current track.
     */
    public void reorder(int[] ordering) {
        TrackItem currentTrack = getCurrentTrack();

        ArrayList reordered = new ArrayList();
        for (int oldIndex : ordering) {
            reordered.add(tracks.get(oldIndex));
        }
        tracks = reordered;

        setCurrentIndex(Math.max(0, tracks.indexOf(currentTrack)));
        clearHistory();

        // Storage is rewritten in full to match the new order.
        database.clear();
        database.addTracks(0, tracks);
        resetShuffleState(true);
    }

    /**
     * Removes the specified tracks from the playlist. The current track
     * is never removed.
     *
     * @param indexes
     *            the indexes of the tracks to be removed
     */
    public void removeTracks(int[] indexes) {
        Arrays.sort(indexes);
        // Indexes are removed from highest to lowest so each removal leaves the lower indexes
        // still to do in place. Removing [1, 3] in ascending order would turn the old 3 into 2.
        // Going downward also keeps the comparison with currentIndex valid while it shifts. A
        // duplicate index removes a second, different track: the one that moved into that slot.
        for (int i = indexes.length - 1; i >= 0; i--) {
            int trackIndex = indexes[i];
            // don't allow the user to remove the current song
            if (trackIndex == currentIndex) {
                Logger.info("Playlist", "remove(): Index == m_QueueIndex, do nothing");
                continue;
            }

            if (trackIndex < tracks.size()) {
                tracks.remove(trackIndex);
                database.removeIndex(trackIndex);

                // if the item removed was BEFORE the queue index in the list, we
                // need to adjust the queue index
                if (trackIndex < currentIndex ) {
                    --currentIndex;
                    saveIndex(currentIndex);
                }
            } else {
                // if someone passes us an invalid index, we should do nothing
                Logger.error("Playlist", "Index " + trackIndex
                        + " >= playlist size (" + tracks.size() + ")");
            }
            resetShuffleState(true);
        }
    }

    /**
     * The track is taken out first, then inserted at toIndex in the shortened list. With current
     * at 4, moving 1 to 6 shifts the tracks at 2..4 down, so current becomes 3. Moving 6 to 1
     * shifts them up, so current becomes 5.
     */
    public void moveTrack(int fromIndex, int toIndex) {
        TrackItem t = (TrackItem) tracks.get(fromIndex);
        tracks.remove(fromIndex);
        database.removeIndex(fromIndex);

        // now add the track to the new index
        insertTrack(t, toIndex);

        // update the current index if needed
        if (fromIndex == currentIndex) {
            setCurrentIndex(toIndex);
        } else if ((fromIndex < currentIndex)
                && (toIndex >= currentIndex)) {
            setCurrentIndex(currentIndex - 1);
        } else if ((fromIndex > currentIndex)
                && (toIndex <= currentIndex)) {
            setCurrentIndex(currentIndex + 1);
        }
    }

    /*
     * Returns the list of tracks in the playlist
     */
    public ArrayList getTracks() {
        // Returns the live list, not a copy; changes made through it bypass storage.
        return tracks;
    }

    /*
     * Randomizes the current playlist
     */
    public void shuffleQueue() {
        // nothing to randomise
        if (tracks.size() <= 0) {
            return;
        }

        Logger.debug("Playlist", "Randomizing queue");

        // ensure we don't have an invalid index
        if (currentIndex >= tracks.size()) {
            currentIndex = tracks.size() - 1;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // Read after the index is corrected, so the track held out is the one removed below.
        TrackItem currentTrack = getCurrentTrack();

        // remove the current song
        tracks.remove(currentIndex);

        // The current track is held out of the shuffle and put back at 0, so playback continues on
        // it.
        Collections.shuffle(tracks);

        // put the current song in the first slot so it won't change
        tracks.add(0, currentTrack);
        setCurrentIndex(0);

        // History is cleared because its indexes now point at other tracks.
        clearHistory();

        // Storage is rewritten in full to match the new order.
        database.clear();
        // now update the database
        database.addTracks(0, tracks);
    }

    public TrackItem getCurrentTrack() {
        try {
            int playlistSize = tracks.size();
            // An index at or past the end, or an empty queue, gives null. A negative index throws
            // inside get and is logged.
            if (currentIndex >= playlistSize) {
                Logger.verbose("Playlist",
                                "getTrackAtIndex(): playlist index is greater than playlist size. Returning null");
                return null;
            }

            // (need to check there are more than zero tracks cause if
            // there are none, and our playlist index is zero, it passes
            // through above
            if (playlistSize == 0) {
                return null;
            }


            return (TrackItem) tracks.get(currentIndex);
        } catch (Exception e) {
            Logger.logException("Playlist", e);
        }

        return null;
    }

    /**
     * updates the info of the playlist's URI tracks from a table keyed by URI string
     */
    public void applyTrackInfo(Hashtable trackInfo) {
        Iterator iterator = tracks.iterator();
        // check all of the track contained in the playlist
        while (iterator.hasNext()) {
            TrackItem track = (TrackItem) iterator.next();

            // getUri() is called on every track before the type check, so each track needs a URI.
            // Only UriTrack entries are updated, with artist, title and track index.
            String trackUriString = track.getUri().toString();

            // see if we have meta data for this track
            if (trackInfo.containsKey(trackUriString)
                    && track instanceof UriTrack) {
                // now query the meta data for this track
                TrackItem updatedTrackItem = (TrackItem) trackInfo
                        .get(trackUriString);

                // and update the current track with the new info
                ((UriTrack) track).setInfo(updatedTrackItem.getArtist(),
                        updatedTrackItem.getTitle(), updatedTrackItem.getLength());

            }
        }
    }

    public long getTotalLength() {
        // The total comes from storage, not from the in-memory list.
        return database.getTotalTime();
    }

    public void onEventBackgroundThread(QueueReloadEvent event) {
        // Refills the same list object, unlike loadPlaylist, so holders of getTracks() see the new
        // contents. An out-of-range index is reset to 0 but not saved.
        tracks.clear();
        // get the current list of tracks from the database
        tracks.addAll(database.getFullQueueInfo());

        if ((currentIndex < tracks.size()) && (currentIndex >= 0)) ;
        else {
            currentIndex = 0;
        }
    }

}
