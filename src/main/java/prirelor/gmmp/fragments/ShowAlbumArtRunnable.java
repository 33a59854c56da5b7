/*
 * Queued on the secondary art loader by LoadTrackInfoRunnable; it asks the fragment to load album
 * art for the tag's artist and album, along with the parent's track.
 */
package prirelor.gmmp.fragments;

class ShowAlbumArtRunnable implements Runnable {
    final String album;
    final String artist;
    final LoadTrackInfoRunnable parent;

    ShowAlbumArtRunnable(LoadTrackInfoRunnable loadTrackInfoRunnable, String str, String str2) {
        this.parent = loadTrackInfoRunnable;
        this.artist = str;
        this.album = str2;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.fragment.loadAlbumArt(this.artist, this.album, this.parent.item);
    }
}
