/*
 * Parses a cue sheet into CueTrack objects, resolving each FILE line to an audio file and then
 * filling album metadata and track lengths from audio tags. The full constructor runs parseTracks,
 * then, only if some audio file was found, fillMetadataFromTag and computeTrackLengths; that order
 * matters because each step reads the files, tracks or tag the earlier one set. The onlyFillFiles
 * path runs readFileEntries alone and leaves the track collections null. All sheet text comes
 * through openStream, which EmbeddedCueFile overrides to read from a tag.
 */
package prirelor.gmmp.data.cue;

import android.content.Context;
import android.util.SparseArray;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CueFile {

    public static final String[] CUE_EXTENSIONS = {"cue"};
    public static final String[] FLAC_EXTENSIONS = {"flac"};

    String performer, title, genre;
    int year;
    Tag tag;
    ArrayList<File> files;
    /**
     * entries keeps every block in sheet order, a CueTrack per track plus a RawCueTrack for lines
     * gathered outside any track, while tracks holds only the CueTracks.
     */
    ArrayList entries;
    ArrayList<CueTrack> tracks;
    File cueFile;
    /**
     * When false, parseTracks stops resolving FILE lines once it has a current file, so all later
     * tracks stay with that file.
     */
    protected boolean parseAllFiles = true;
    /**
     * Keyed by track number; a repeated number replaces the earlier mapping, though both tracks
     * stay in tracks.
     */
    SparseArray<CueTrack> tracksByNumber;
    String[] scanFolders;
    /**
     * Maps an audio file's absolute path to the slice of tracks that belongs to it;
     * getTrackNumbers reads it only for multi-file sheets.
     */
    HashMap<String, TrackRange> fileRanges;

    protected CueFile(boolean parseAllFiles) {
        this.parseAllFiles = parseAllFiles;
    }

    public CueFile(Context context, File cueFile) {

        this(context, cueFile, false);
    }

    public CueFile(Context context, File cueFile, boolean onlyFillFiles) {

        if (cueFile == null)
            throw new NullPointerException("Null cue file");

        this.cueFile = cueFile;

        // Scan folders come from a "|"-separated preference that defaults to the music path
        // pattern; an empty string leaves scanFolders null.
        String folderString = PreferenceUtil.getString(context, "file_scan_folders_string", StorageUtil.getMusicPathPattern(context));
        if (!"".equals(folderString)) this.scanFolders = folderString.split("[|]");

        if (onlyFillFiles) {
            this.readFileEntries();
        } else {
            this.entries = new ArrayList();
            this.tracks = new ArrayList();
            this.tracksByNumber = new SparseArray<>();
            this.parseTracks();
            // files stays null when no FILE line resolved to an audio file; the tag steps are then
            // skipped and tag stays null.
            if (this.files != null) {
                this.fillMetadataFromTag();
                this.computeTrackLengths();
            }
        }
    }

    /**
     * Adds one findFile result per FILE line, in sheet order. Errors are logged rather than
     * thrown, so a sheet that cannot be opened leaves files null.
     */
    protected void readFileEntries() {

        try {

            InputStreamReader file = new InputStreamReader(this.openStream());
            BufferedReader reader = new BufferedReader(file);

            String line;
            while ((line = reader.readLine()) != null) {

                String trimmedLine = line.trim();

                if (trimmedLine.startsWith("FILE")) {

                    String fileString = StringUtil.extractQuoted(trimmedLine);

                    if (this.files == null)
                        this.files = new ArrayList();

                    this.files.add(FileUtils.findFile(fileString, this.cueFile.getParent(), this.scanFolders));
                }
            }

            file.close();
        } catch (FileNotFoundException e) {
            Logger.e("CUEFile", "Cue file not found: " + this.cueFile.getName());
        } catch (IOException e) {
            Logger.e("CUEFile", "IOException: " + this.cueFile.getName());
        } catch (Exception e) {
            Logger.logException("CUEFile", e);
        }
    }

    protected void parseTracks() {

        // -1 marks that the sheet gave no year, so fillMetadataFromTag can fall back to the tag's
        // year.
        this.year = -1;
        this.fileRanges = new HashMap<>();
        try {
            // Index into tracks where the current file's tracks begin, used to build that file's
            // fileRanges entry.
            int trackRangeStart = 0;
            InputStreamReader streamReader = new InputStreamReader(this.openStream());
            BufferedReader reader = new BufferedReader(streamReader);
            ArrayList currentEntry = new ArrayList();
            File currentFile = null;
            // If files was filled before parsing, parsing starts attached to its first file;
            // header lines are then not read, since that branch needs currentFile to be null.
            if (this.files != null) currentFile = this.files.get(0);
            boolean currentEntryIsTrack = false;
            boolean fileLineSeen = false;
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmedLine = line.trim();
                if (trimmedLine.startsWith("FILE")) {
                    fileLineSeen = true;
                    // Further FILE entries are only followed when all files are parsed
                    if (currentFile == null || this.parseAllFiles) {
                        // Add last track entry from previous file
                        if (currentFile != null) {
                            // Add track info
                            if (currentEntryIsTrack) {
                                // The previous file's last block is flushed before the new file is
                                // resolved, so it counts toward that file's range.
                                this.addTrackWithLines(currentFile, currentEntry);
                            } else {
                                this.entries.add(new RawCueTrack((String[]) currentEntry.toArray(new String[currentEntry.size()])));
                            }
                            currentEntry.clear();
                            currentEntryIsTrack = false;
                        }
                        // read next file
                        String fileString = StringUtil.extractQuoted(trimmedLine);
                        // An unresolved name sets currentFile to null, so lines up to the next
                        // resolved FILE are parsed neither as header nor as tracks.
                        currentFile = FileUtils.findFile(fileString, this.cueFile.getParent(), this.scanFolders);
                        if (currentFile != null) {
                            // When we change files, record the range of tracks added for the previous file
                            if (this.files == null) {
                                this.files = new ArrayList();
                            }
                            this.files.add(currentFile);
                            // Example: file A holds tracks at indexes 0 to 2; when file B
                            // resolves, A gets start 0 and count 3, and the next range starts at
                            // 3.
                            if (this.files.size() > 1) {
                                TrackRange range = new TrackRange();
                                range.startIndex = trackRangeStart;
                                range.count = this.tracks.size() - range.startIndex;
                                this.fileRanges.put(this.files.get(this.files.size() - 2).getAbsolutePath(), range);
                            }
                            trackRangeStart = this.tracks.size();
                        }
                    }
                } else if (currentFile == null) {
                    // Header info is only read before the first FILE line
                    if (fileLineSeen) {
                        // Lines under an unresolved FILE are track lines, not header info
                    } else if (trimmedLine.startsWith("PERFORMER")) {
                        this.performer = StringUtil.extractQuoted(trimmedLine);
                    } else if (trimmedLine.startsWith("TITLE")) {
                        this.title = StringUtil.extractQuoted(trimmedLine);
                    } else if (trimmedLine.contains("REM GENRE")) {
                        try {
                            // 9 is the length of "REM GENRE"; quotes are removed as for REM DATE.
                            this.genre = trimmedLine.substring(trimmedLine.indexOf("REM GENRE") + 9).replaceAll("\"", "").trim();
                        } catch (Exception ex) {
                            Logger.logException("CUEFile", ex);
                        }
                    } else if (trimmedLine.startsWith("REM DATE")) {
                        try {
                            // 8 is the length of "REM DATE". When the value has a '-' after its
                            // first character, the longest '-'-separated piece is taken, later
                            // pieces winning ties, so a four-digit year beats two-digit day and
                            // month parts.
                            String line2 = trimmedLine.substring(8).replaceAll("\"", "").trim();
                            if (line2.indexOf('-') > 0) {
                                String[] dateElements = line2.split("-");
                                line2 = "0";
                                for (String str : dateElements) {
                                    if (str.length() >= line2.length()) line2 = str;
                                }
                            }

                            // A value that is not a number is logged and year stays -1.
                            this.year = Integer.parseInt(line2);
                        } catch (Exception ex) {
                            Logger.e("CUEFile", "Year is not a valid number");
                        }
                    }
                } else if (trimmedLine.startsWith("TRACK")) {
                    // A TRACK line closes the block before it: a track block becomes a CueTrack,
                    // anything else a RawCueTrack.
                    if (currentEntryIsTrack) {
                        this.addTrackWithLines(currentFile, currentEntry);
                    } else {
                        this.entries.add(new RawCueTrack((String[]) currentEntry.toArray(new String[currentEntry.size()])));
                    }
                    currentEntry.clear();
                    currentEntryIsTrack = true;
                }

                // Every line, FILE and header lines included, joins the current block; track
                // blocks keep lines trimmed, other blocks keep them as written.
                if (currentEntryIsTrack) {
                    currentEntry.add(trimmedLine);
                } else {
                    currentEntry.add(line);
                }
            }
            if (currentFile != null && currentEntry.size() > 0) {
                // The last block goes straight to addTrack, so it skips the track-number fallback
                // of addTrackWithLines, and then the last file's range is closed.
                this.addTrack(new CueTrack(this, currentFile, (String[]) currentEntry.toArray(new String[currentEntry.size()])));
                TrackRange lastRange = new TrackRange();
                lastRange.startIndex = trackRangeStart;
                lastRange.count = this.tracks.size() - lastRange.startIndex;
                this.fileRanges.put(this.files.get(this.files.size() - 1).getAbsolutePath(), lastRange);
            }
            streamReader.close();
        } catch (FileNotFoundException e) {
            Logger.e("CUEFile", "Cue file not found: " + this.cueFile.getName());
        } catch (IOException e) {
            Logger.e("CUEFile", "IOException: " + this.cueFile.getName());
        } catch (Exception e) {
            Logger.logException("CUEFile", e);
        }
    }

    protected void fillMetadataFromTag() {

        // The tag is read from the first file unless it was already set.
        if (this.tag == null)
            this.tag = new Tag(this.files.get(0).getAbsolutePath());

        // Sheet values win; null or empty ones fall back to album artist then artist, album then
        // track name, genre, and the tag year.
        if (this.performer == null || "".equals(this.performer)) {
            this.performer = this.tag.getAlbumArtist();
            if ("".equals(this.performer)) this.performer = this.tag.getArtist();
        }

        if (this.title == null || "".equals(this.title)) {
            this.title = this.tag.getAlbum();

            if ("".equals(this.title)) {
                this.title = this.tag.getTrackName();
            }
        }

        if (this.genre == null || "".equals(this.genre)) this.genre = this.tag.getGenre();

        if (this.year == -1) this.year = this.tag.getYear();
    }

    protected void computeTrackLengths() {

        int trackCount = this.tracks.size();
        // currentFile indexes files and moves on after each track that ends a file, which relies
        // on tracks being grouped in the same order as files.
        int currentFile = 0;
        for (int i = 0; i < trackCount; ++i) {

            CueTrack currentTrack = this.tracks.get(i);
            int trackLength;
            if (i < trackCount - 1) {

                int offset = currentTrack.getStartOffset();
                CueTrack nextTrack = this.tracks.get(i + 1);
                int nextOffset = nextTrack.getStartOffset();
                // A next track in another file starts a new file, so this one runs to the end of
                // the current file and the file index moves on.
                if (nextTrack.getUri().equals(currentTrack.getUri())) {
                    // Offsets are divided by 1000 separately to match the unit of Tag.getLength;
                    // offsets 185000 and 412000 give 412 - 185 = 227.
                    trackLength = nextOffset / 1000 - offset / 1000;
                } else {
                    File trackFile = this.files.get(currentFile);
                    Tag fileTag = new Tag(trackFile.getAbsolutePath());
                    // The track runs to the end of its file, e.g. a file length of 300 and an
                    // offset of 240000 give 60.
                    trackLength = fileTag.getLength() - offset / 1000;
                    ++currentFile;
                }
            } else if (currentFile == 0) {
                // For a single-file sheet the last track uses the first file's tag read in
                // fillMetadataFromTag.
                trackLength = this.tag.getLength() - currentTrack.getStartOffset() / 1000;
            } else {
                File trackFile = this.files.get(currentFile);
                Tag fileTag = new Tag(trackFile.getAbsolutePath());
                trackLength = fileTag.getLength() - currentTrack.getStartOffset() / 1000;
                ++currentFile;
            }

            // Every track gets the same album tag, title, performer, genre and year, plus its own
            // length.
            currentTrack.setTagData(this.tag, this.title, trackLength, this.performer, this.genre, this.year);
        }
    }

    protected InputStream openStream() throws FileNotFoundException, UnsupportedEncodingException {

        // parseTracks and readFileEntries read this stream through an InputStreamReader with the
        // platform default charset.
        return new FileInputStream(this.cueFile);
    }

    private void addTrackWithLines(File currentFile, ArrayList currentEntry) {

        CueTrack cueTrack = new CueTrack(this, currentFile, (String[]) currentEntry.toArray(new String[currentEntry.size()]));

        // A missing or non-positive number becomes the track's 1-based position, e.g. 3 when two
        // tracks were added before it.
        if (cueTrack.getTrackNumber() <= 0) {
            Logger.e("CUEFile", "Track number not specified in cuesheet or is invalid.  Guessing track number");
            cueTrack.setTrackNumber(this.tracks.size() + 1);
        }

        this.addTrack(cueTrack);
    }

    private void addTrack(CueTrack track) {

        this.entries.add(track);
        this.tracks.add(track);
        Integer trackNumber = track.getTrackNumber();
        this.tracksByNumber.put(trackNumber, track);
    }

    public static CueFile createFor(Context context, File audioFile) {

        // Audio files with the flac extension read a sheet embedded in their tag; any other file
        // is parsed as a cue sheet itself.
        if (StringUtil.hasExtensionIn(audioFile.getName(), FLAC_EXTENSIONS)) {
            return new EmbeddedCueFile(context, audioFile);
        } else {
            return new CueFile(context, audioFile);
        }
    }

    public ArrayList getTracks() {

        return this.tracks;
    }

    public CueTrack getTrack(int trackNumber) {

        // Negative numbers and numbers not in the sheet both give null.
        return trackNumber >= 0 ? this.tracksByNumber.get(trackNumber) : null;
    }

    public String getTitle() {

        return this.title;
    }

    public String getPerformer() {

        return this.performer;
    }

    public int getYear() {

        return this.year;
    }

    public ArrayList getFiles() {

        return this.files;
    }

    public Tag getTag() {

        return this.tag;
    }

    public File getCueFile() {

        return this.cueFile;
    }

    /**
     * Returns the start offsets of the tracks for path. With several files it takes the slice from
     * fileRanges and returns null when path has none; with one file it returns every track's
     * offset whatever path is given; with no tracks it returns null.
     */
    public int[] getTrackNumbers(String path) {

        int[] trackNumbers = null;
        int trackCount = this.tracks.size();
        int i;
        if (trackCount > 0) {

            int fileCount = this.files.size();
            if (fileCount > 1) {
                TrackRange fileTrackRange = this.fileRanges.get(path);
                if (fileTrackRange != null) {
                    trackNumbers = new int[fileTrackRange.count];

                    for (i = 0; i < fileTrackRange.count; ++i) {
                        trackNumbers[i] = this.tracks.get(fileTrackRange.startIndex + i).getStartOffset();
                    }
                } else {
                    Logger.e("CUEFile", "Cannot find AudioFileTrackInfo for " + path);
                }
            } else {
                trackNumbers = new int[trackCount];

                for (i = 0; i < trackCount; ++i) {
                    trackNumbers[i] = this.tracks.get(i).getStartOffset();
                }
            }
        }

        return trackNumbers;
    }
}
