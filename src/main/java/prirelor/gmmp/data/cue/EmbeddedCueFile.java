/*
 * Reads a cue sheet stored in a FLAC file's tag instead of a separate .cue file, reusing CueFile's
 * parsing through an overridden openStream. The audio file is preset as the only file and
 * parseAllFiles is false, so parseTracks ties every track to it and never resolves FILE lines.
 */
package prirelor.gmmp.data.cue;

import android.content.Context;
import android.util.SparseArray;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EmbeddedCueFile extends CueFile {

    public EmbeddedCueFile(Context context, File audioFile) {
        this(context, audioFile, new Tag(audioFile.getAbsolutePath()));
    }

    public EmbeddedCueFile(Context context, File audioFile, Tag tag) {
        this(context, audioFile, tag, false);
    }

    public EmbeddedCueFile(Context context, File audioFile, Tag tag, boolean onlyFillFiles) {
        super(false);

        if (audioFile == null || tag == null)
            throw new NullPointerException("Null cue file");

        // With files preset, parseTracks starts with a current file, so PERFORMER, TITLE and REM
        // lines land in the first raw entry and the album values come from the tag.
        this.files = new ArrayList();
        this.files.add(audioFile);

        this.tag = tag;
        // A marker path used as the cue file's identity; it is never opened here, as openStream
        // reads the tag.
        this.cueFile = new File("/CUE|" + audioFile.getAbsolutePath());

        String folderString = PreferenceUtil.getString(context, "file_scan_folders_string", StorageUtil.getMusicPathPattern(context));
        if (!"".equals(folderString))
            this.scanFolders = folderString.split("[|]");

        if (!onlyFillFiles) {
            this.entries = new ArrayList();
            this.tracks = new ArrayList();
            this.tracksByNumber = new SparseArray<>();
            this.parseTracks();
            if (this.files != null) {
                this.fillMetadataFromTag();
                this.computeTrackLengths();
            }
        }
    }

    @Override
    protected void fillMetadataFromTag() {
        // Unlike the base version, the tag is always reread from the audio file, replacing the one
        // passed in.
        this.tag = new Tag(this.files.get(0).getAbsolutePath());

        if (this.performer == null || "".equals(this.performer)) {
            this.performer = this.tag.getAlbumArtist();
            if ("".equals(this.performer)) this.performer = this.tag.getArtist();
        }

        if (this.title == null || "".equals(this.title)) {
            this.title = this.tag.getAlbum();
            if ("".equals(this.title)) this.title = this.tag.getTrackName();
        }

        if (this.genre == null || "".equals(this.genre)) this.genre = this.tag.getGenre();

        if (this.year == -1) this.year = this.tag.getYear();
    }

    @Override
    protected InputStream openStream() throws UnsupportedEncodingException {

        // The sheet text is turned into UTF-8 bytes for parseTracks; a null sheet fails inside
        // parseTracks' try block and is logged, leaving no tracks.
        String cueSheet = this.tag.getCuesheet();
        return new ByteArrayInputStream(cueSheet.getBytes("UTF8"));
    }
}
