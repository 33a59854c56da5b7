/*
 * Playlist entry for a plain URI whose artist, title and length arrive later through setInfo, plus
 * a static factory that turns a stored URI string into a TrackItem. create chooses by the string:
 * a .cue path loads a CueFile, a "/CUE|" prefix builds an EmbeddedCueFile from the tags of the
 * audio file named after it, and any other string becomes a UriTrack. Cue sheets are cached in the
 * optional table under the full string, so tracks of one sheet share a single parsed sheet.
 */
package prirelor.gmmp.data.track;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.cue.EmbeddedCueFile;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.Hashtable;

public class UriTrack implements TrackItem
{

    private final Uri uri;

    private long position;

    private String artist;

    private String title;

    /**
     * Stays 0 until setInfo runs.
     */
    private int length;

    private boolean loaded;

    public UriTrack(long position, Uri uri)
    {
        this.uri = uri;
        this.position = position;
        loaded = false;
    }

    /**
     * Returns null when the cue sheet has no track with trackNo, so callers must handle a null
     * result.
     */
    public static TrackItem create(Context context, long position, String uriString,
            int trackNo, Hashtable cueSheets)
    {
        TrackItem item;

        if(StringUtil.hasExtensionIn(uriString, new String[]{"cue"}))
        {
            CueFile cuesheet = null;

            // if we have a cue sheet collection lookup the sheet in the collection first
            if(cueSheets != null)
                cuesheet = (CueFile) cueSheets.get(uriString);

            if(cuesheet == null)
            {
                cuesheet = new CueFile(context, new File(uriString));
                if(cueSheets != null)
                    cueSheets.put(uriString, cuesheet);
            }

            item = cuesheet.getTrack(trackNo);
            if(item != null)
                item.setPosition(position);
            else
                Logger.e("Track", "Cannot find trackno (" + trackNo + ") in cue file");
        }
        else if(uriString.startsWith("/CUE|"))
        {
            // cue sheet embedded in the tags of an audio file
            CueFile cuesheet = null;

            if(cueSheets != null)
                cuesheet = (CueFile) cueSheets.get(uriString);

            if(cuesheet == null)
            {
                // Drops the five-character "/CUE|" prefix, so "/CUE|/music/a.flac" names the file
                // "/music/a.flac".
                String fileName = uriString.substring(5);
                Tag tag = new Tag(fileName);
                cuesheet = new EmbeddedCueFile(context, new File(fileName), tag);
                if(cueSheets != null)
                    cueSheets.put(uriString, cuesheet);
            }

            // The position is applied only to a found track; a missing track is logged and null is
            // returned.
            item = cuesheet.getTrack(trackNo);
            if(item != null)
                item.setPosition(position);
            else
                Logger.e("Track", "Cannot find trackno (" + trackNo + ") in cue file");
        }
        else
        {
            item = new UriTrack(position, Uri.parse(uriString));
        }

        return item;
    }

    @Override
    public String toString()
    {
        if(uri != null)
            return uri.toString();
        else
            return "";
    }

    /**
     * loaded is written last under the same lock that isLoaded takes, so a caller that sees true
     * also sees the new artist, title and length.
     */
    public synchronized void setInfo(String artist, String title, int length)
    {
        this.artist = artist;
        this.title = title;
        this.length = length;
        loaded = true;
    }

    @Override
    public synchronized boolean isLoaded()
    {
        return loaded;
    }

    @Override
    public Uri getUri()
    {
        return uri;
    }

    @Override
    public long getPosition()
    {
        return this.position;
    }

    @Override
    public void setPosition(long position)
    {
        this.position = position;
    }

    @Override
    public String getArtist()
    {
        return artist;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getLength()
    {
        return length;
    }

    @Override
    public boolean matches(TrackItem item)
    {
        if (item == null)
        {
            return false;
        }

        // Equal URIs match whatever the item's type, or both URIs are null, so a UriTrack can
        // match a CueTrack even though CueTrack.matches never matches a UriTrack.
        return getUri() == null ? item.getUri() == null : getUri().equals(item.getUri());
    }
}
