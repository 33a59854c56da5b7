/*
 * Reads and writes PLS playlists. Parsing keeps lines starting with "File" or "file", takes the
 * text after the first '=' and, when it has a music extension, looks the file up via the playlist
 * folder and the scan folders, adding each file found as a UriTrack. Writing rewrites the whole
 * file from the held list: a [playlist] header, numbered File, Title and Length lines per track,
 * then NumberOfEntries and Version=2. isValid returns false for every instance.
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

public class PLSFile implements Playlist {
    File file;
    String[] scanFolders;
    /**
     * Holds TrackItem objects; write casts each element to TrackItem.
     */
    ArrayList tracks;

    public PLSFile(File file) {
        this.file = file;
        this.tracks = new ArrayList();
        this.scanFolders = null;
    }

    public PLSFile(File file, String[] scanFolders) {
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

    @Override
    public File getFile() {
        return this.file;
    }

    private void parse(String encoding) {
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            in = new InputStreamReader(new FileInputStream(this.file), encoding);
            reader = new BufferedReader(in);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                // Only these two spellings are matched, so Title and Length lines are ignored when
                // reading.
                if (line.startsWith("File") || line.startsWith("file")) {
                    // The path follows the '=' of the "FileN=" entry
                    String path = line.substring(line.indexOf(61) + 1);
                    // When a line has no '=', indexOf gives -1 and the whole trimmed line is used
                    // as the path.
                    if (StringUtil.hasExtensionIn(path, MusicService.extensions)) {
                        File f = FileUtils.findFile(path, this.file.getParent(), this.scanFolders);
                        if (f != null) {
                            this.tracks.add(new UriTrack(-1, Uri.parse(f.getAbsolutePath())));
                        } else {
                            // Unresolved entries are only logged and do not stop the parse.
                            Logger.e("PLSFile", "Cannot find " + line + " from playlist");
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e("PLSFile", "Playlist file not found: " + this.file.getName());
        } catch (IOException e) {
            Logger.e("PLSFile", "IOException: " + this.file.getName());
        } finally {
            // Both readers are closed in finally, so the file is released even after a read error.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.e("PLSFile", e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.e("PLSFile", e.getMessage());
                }
            }
        }
    }

    public void saveTracks(Context context, ArrayList tracks) {
        // Adds to the tracks already held, and write rewrites the file with the whole list.
        this.tracks.addAll(tracks);
        write(context);
    }

    /**
     * Opened with "rwt", so the file is rewritten from this.tracks, not appended to.
     */
    private void write(Context context) {
        OutputStreamWriter out = null;
        try {
            File parentDir = new File(this.file.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // A stream that cannot be opened is reported to the caller, as M3UFile does.
            OutputStream stream = StorageUtil.openOutputStream(context, this.file, "rwt");
            if (stream == null) {
                throw new MessageException(this.file.getAbsolutePath());
            }
            out = new OutputStreamWriter(stream, "UTF-8");
            out.write("[playlist]\n");
            for (int i = 0; i < this.tracks.size(); i++) {
                TrackItem track = (TrackItem) this.tracks.get(i);
                // Entries are numbered from 1, so three tracks produce File1 to File3.
                out.write(String.format("File%1$d=%2$s\n", new Object[]{Integer.valueOf(i + 1), track.getUri().toString()}));
                // The title is written as artist and title joined by '-', for example
                // "Artist-Song".
                out.write(String.format("Title%1$d=%2$s-%3$s\n", new Object[]{Integer.valueOf(i + 1), track.getArtist(), track.getTitle()}));
                out.write(String.format("Length%1$d=%2$d\n", new Object[]{Integer.valueOf(i + 1), Integer.valueOf(track.getLength())}));
            }
            // NumberOfEntries equals the number of entries just written, e.g. 3 for File1 to
            // File3.
            out.write(String.format("NumberOfEntries=%1$d\n", new Object[]{Integer.valueOf(this.tracks.size())}));
            // The file ends without a trailing newline.
            out.write("Version=2");
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is only logged, so the caller sees no error and the file may be
            // partly written.
            Logger.logException("PLSFile", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e("PLSFile", "IOException: Cannot save playlist");
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
