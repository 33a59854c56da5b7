/*
 * One track of a CUE sheet, built from the sheet lines that belong to it and completed later with
 * album data through setTagData. The constructor reads TITLE, PERFORMER, TRACK and the start time
 * of INDEX 01, and uses "Unknown" for a missing title or performer. setTagData supplies tag,
 * album, index, genre and year, and replaces an "Unknown" performer. The URI comes from the parent
 * File's path, while getPath returns the cue sheet's own path. Two CueTracks match when URI and
 * track number are equal.
 */
package prirelor.gmmp.data.track;

import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;

public class CueTrack implements TrackItem
{

    private CueFile cueSheet;

    private int trackNumber;

    private int startOffset; // offset in miliseconds

    /**
     * Set only through setTagData and returned by getLength.
     */
    private int index;

    private String title;

    private String artist;

    private String album;

    private int year;

    private String genre;

    private Uri uri;

    /**
     * Stays -1 until setPosition is called.
     */
    private long position = -1;

    private Tag tag;

    public CueTrack(CueFile sheet, File parent, String[] strings)
    {
        this.cueSheet = sheet;

        this.uri = Uri.parse(parent.getAbsolutePath());

        // parse all given lines of the track
        int i = 0;
        while(i < strings.length)
        {
            // Keywords are matched by prefix on each line exactly as given, so the lines must
            // begin with the keyword.
            if(strings[i].startsWith("TITLE"))
            {
                this.title = StringUtil.extractQuoted(strings[i]);
            }
            else if(strings[i].startsWith("PERFORMER"))
            {
                this.artist = StringUtil.extractQuoted(strings[i]);
            }
            else if(strings[i].startsWith("INDEX"))
            {
                String[] split;
                // Splits on whitespace and keeps only index number 1, as in INDEX 01 03:25:50; a
                // non-numeric index number throws outside the try below.
                if((split = strings[i].split("[\\s]+")).length > 2 && Integer.parseInt(split[1]) == 1)
                {
                    if((split = split[2].split(":")).length == 3)
                    {
                        try
                        {
                            // convert the offset to miliseconds
                            startOffset = Integer.parseInt(split[0]) * 60 * 1000;
                            startOffset += Integer.parseInt(split[1]) * 1000;
                            // The last field counts frames of 1/75 s: 03:25:50 gives 180000 +
                            // 25000 + 50000/75 = 205666 ms, with integer division dropping the
                            // remainder.
                            startOffset += (Integer.parseInt(split[2]) * 1000) / 75;
                        }
                        catch(NumberFormatException e)
                        {
                            Logger.e("CUETrack", "Index is not a valid number or contains illegal characters");
                        }
                    }
                }
            }
            else if(strings[i].startsWith("TRACK"))
            {
                String[] split;
                // TRACK 05 AUDIO gives track number 5.
                if((split = strings[i].split("[\\s]+")).length > 1)
                    trackNumber = Integer.parseInt(split[1]);
            }
            i++;
        }

        if(title == null)
            title = "Unknown";

        if(artist == null)
            artist = "Unknown";
    }

    @Override
    public int getLength()
    {
        return this.index;
    }

    public int getStartOffset()
    {
        return startOffset;
    }

    public String getPath()
    {
        return cueSheet.getCueFile().getAbsolutePath();
    }

    public CueFile getCueSheet()
    {
        return cueSheet;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public String getAlbum()
    {
        return album;
    }

    public Tag getTag()
    {
        return this.tag;
    }

    @Override
    public String getArtist()
    {
        return artist;
    }

    public String getGenre()
    {
        return this.genre;
    }

    public int getYear()
    {
        return this.year;
    }

    public void setTagData(Tag tag, String titleSuffix, int index, String artistOverride, String genre, int year)
    {
        this.tag = tag;
        this.album = titleSuffix;
        this.index = index;
        this.genre = genre;
        this.year = year;

        // if no performer is given for the CUE track, try setting to the artist of the whole album
        if(this.artist.equals("Unknown"))
        {
            // With no override the artist comes from the tag, so the tag must be non-null in that
            // case.
            if(artistOverride == null)
            {
                // no override given, use the artist from the tag
                artist = tag.getArtist();
            }
            else
            {
                artist = artistOverride;
            }
        }
    }

    @Override
    public String toString()
    {
        if(uri != null)
            return uri.toString();
        else
            return "";
    }

    @Override
    public Uri getUri()
    {
        return this.uri;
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
    public boolean isLoaded()
    {
        return true;
    }

    public int getTrackNumber()
    {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber)
    {
        this.trackNumber = trackNumber;
    }

    @Override
    public boolean matches(TrackItem item)
    {
        // Requires the exact class, so neither a subclass nor a UriTrack can match.
        if(item == null)
            return false;
        else if(item.getClass() != CueTrack.class)
            return false;

        boolean ret = getUri().equals(item.getUri());
        ret = ret && (getTrackNumber() == ((CueTrack)item).getTrackNumber());
        return ret;
    }
}
