/*
 * Writes the album, artist and year strings prepared by AlbumInfoLoader into that task's row views
 * on the UI thread.
 */
package prirelor.gmmp.ui.presenter;

class AlbumTextUpdater implements Runnable {
    final String album;
    final String artist;
    final AlbumInfoLoader task;
    final String year;

    AlbumTextUpdater(AlbumInfoLoader task, String album, String artist, String year) {
        this.task = task;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    @Override
    public void run() {
        // A row view without a parent is no longer attached, so its text is left unchanged.
        if (this.task.view.getParent() != null) {
            this.task.albumView.setText(this.album);
            this.task.artistView.setText(this.artist);
            this.task.yearView.setText(this.year);
        }
    }
}
