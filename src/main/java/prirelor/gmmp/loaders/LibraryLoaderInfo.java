/*
 * Carries the parameters of one library query to MusicLibraryLoader, and is Parcelable so it can
 * be put in a Bundle or Intent.
 */
package prirelor.gmmp.loaders;

import android.os.Parcel;
import android.os.Parcelable;

public class LibraryLoaderInfo implements Parcelable
{
    private int category;
    private boolean albumArtist;
    private int level;
    private long artistId;
    private long albumId;
    private long songId;
    private String name;

    public LibraryLoaderInfo(long artistId, int category, boolean albumArtist, int level, long albumId, long songId, String name)
    {
        this.artistId = artistId;
        this.category = category;
        this.albumArtist = albumArtist;
        this.level = level;
        this.albumId = albumId;
        this.songId = songId;
        this.name = name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field needs the same change in both methods, or every later value is read from the wrong
     * bytes.
     */
    LibraryLoaderInfo(Parcel source)
    {
        artistId = source.readLong();
        category = source.readInt();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        albumArtist = source.readByte() != 0;
        level = source.readInt();
        albumId = source.readLong();
        songId = source.readLong();
        name = source.readString();
    }

    @Override
    public int describeContents()
    {
        // Zero, since the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(artistId);
        dest.writeInt(category);
        dest.writeByte((byte)(albumArtist ? 1 : 0));
        dest.writeInt(level);
        dest.writeLong(albumId);
        dest.writeLong(songId);
        dest.writeString(name);
    }

    public long getArtistId()
    {
        return artistId;
    }

    public boolean getAlbumArtist()
    {
        return albumArtist;
    }

    public int getCategory()
    {
        return category;
    }

    public int getLevel()
    {
        return level;
    }

    public long getAlbumId()
    {
        return albumId;
    }

    public long getSongId()
    {
        return songId;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The Parcelable framework looks this field up by the name CREATOR when unparceling.
     */
    public static final Parcelable.Creator CREATOR = new LibraryLoaderInfoCreator();
}
