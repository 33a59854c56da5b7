/*
 * Reads and writes M3U-style playlists as lists of UriTrack entries. load() parses the file in the
 * given charset. Non-comment lines with a known music extension are resolved against the
 * playlist's folder and the scan folders, and each file found becomes a track. save() rewrites the
 * file with one line per track, while saveTracks() replaces the held list and appends it to the
 * file. The valid flag is set by parsing.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.errors.MessageException;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.ResolvedPath;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class M3UFile implements Playlist {
    File file;
    String[] scanFolders;
    /**
     * Holds TrackItem objects; write casts each element to TrackItem.
     */
    ArrayList tracks;
    /**
     * Stays false until parse runs.
     */
    boolean valid = false;

    public M3UFile(File file) {
        this.file = file;
        this.tracks = new ArrayList();
        this.scanFolders = null;
    }

    public M3UFile(File file, String[] scanFolders) {
        this.file = file;
        this.tracks = new ArrayList();
        this.scanFolders = scanFolders;
    }

    @Override
    public void load(String encoding) {
        parse(encoding);
    }

    @Override
    public void clear() {
        // After this, getTracks and getFile return null.
        this.tracks = null;
        this.file = null;
    }

    @Override
    public ArrayList getTracks() {
        return this.tracks;
    }

    public void setTracks(ArrayList tracks) {
        this.tracks = tracks;
    }

    @Override
    public File getFile() {
        return this.file;
    }

    private void parse(String encoding) {
        boolean invalidFound = false;
        int validCount = 0;
        try {
            // The encoding comes from the caller, so the same parser handles any charset it is
            // given.
            InputStreamReader in = new InputStreamReader(new FileInputStream(this.file), encoding);
            BufferedReader reader = new BufferedReader(in);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                // Directive and comment lines starting with '#' are skipped, as are lines without
                // one of the player's music extensions.
                if (!line.startsWith("#") && StringUtil.hasExtensionIn(line, MusicService.extensions)) {
                    ResolvedPath resolved = FileUtils.resolvePath(line, this.file.getParent(), this.scanFolders);
                    if (resolved.file != null) {
                        UriTrack t = new UriTrack(-1, Uri.parse(resolved.file.getAbsolutePath()));
                        // The highest count over all entries is kept; for counts 2, 4 and 3,
                        // validCount ends at 4.
                        if (resolved.count > validCount) {
                            validCount = resolved.count;
                        }
                        this.tracks.add(t);
                    } else {
                        // A single missing entry marks the whole playlist invalid, whatever
                        // validCount reaches.
                        invalidFound = true;
                        Logger.e("M3UFile", "Cannot find " + line + " from playlist");
                    }
                }
            }
            in.close();
        } catch (FileNotFoundException e) {
            Logger.e("M3UFile", "Playlist file not found: " + this.file.getName());
        } catch (IOException e) {
            Logger.e("M3UFile", "IOException: " + this.file.getName());
        }
        // Valid only when every entry was resolved and the best match count reached 3
        valid = validCount >= 3 && !invalidFound;
    }

    public void save(Context context) {
        write(context, false);
    }

    private void write(Context context, boolean append) {
        OutputStreamWriter out = null;
        try {
            File parentDir = new File(this.file.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            OutputStream stream;
            // Appending uses the "wa" mode and a plain save uses "rwt"; in Android file-mode terms
            // these append and truncate.
            if (append) {
                stream = StorageUtil.openOutputStream(context, this.file, "wa");
            } else {
                stream = StorageUtil.openOutputStream(context, this.file, "rwt");
            }
            // A stream that cannot be opened becomes a MessageException with the file path, which
            // the first catch rethrows to the caller.
            if (stream == null) {
                throw new MessageException(this.file.getAbsolutePath());
            }
            out = new OutputStreamWriter(stream, "UTF-8");
            if (append) {
                // The leading newline keeps the first appended entry off the last line already in
                // the file.
                out.write("\n");
            }
            Iterator it = this.tracks.iterator();
            while (it.hasNext()) {
                // Each track is written as its toString() value, one per line.
                out.write(((TrackItem) it.next()).toString() + "\n");
            }
        } catch (MessageException e) {
            throw e;
        } catch (SecurityException e) {
            throw new MessageException(this.file.getAbsolutePath());
        } catch (Exception e) {
            Logger.logException("M3UFile", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e("M3UFile", "IOException: Cannot save playlist");
                }
            }
        }
    }

    /**
     * The given list replaces the held tracks before only those tracks are appended to the file.
     */
    public void saveTracks(Context context, ArrayList tracks) {
        this.tracks = tracks;
        write(context, true);
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }
}
