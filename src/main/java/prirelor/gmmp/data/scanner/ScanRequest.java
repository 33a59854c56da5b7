/*
 * Holds one scanner request: an action string plus a track's metadata, size, modification time,
 * MIME type and flags. All of it is set by the constructor and read directly by classes in the
 * package. discNumber is a boxed Integer so it can be null, unlike trackNumber.
 */
package prirelor.gmmp.data.scanner;

class ScanRequest
{
    String action;

    String title;

    String artist;

    long lastModified;

    String album;

    int trackNumber;

    Integer discNumber;

    int bitrate;

    long size;

    String mimeType;

    int flags;

    public ScanRequest(String action, String title, String artist, long lastModified, String album,
            int trackNumber, Integer discNumber, int bitrate, long size, String mimeType, int flags)
    {
        this.action = action;
        this.title = title;
        this.artist = artist;
        this.lastModified = lastModified;
        this.album = album;
        this.trackNumber = trackNumber;
        this.discNumber = discNumber;
        this.bitrate = bitrate;
        this.size = size;
        this.mimeType = mimeType;
        this.flags = flags;
    }

}
